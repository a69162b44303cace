/*
 * Wraps the shared SoundPlayer. It loads the player's BGM and SE table from sound.csv, turns 0-100
 * volumes into 0-1, and lets BGM and SE play only while activityValid is true. playBgm records the
 * last saved track in bgmName, and resumeBgm plays that track again, so setActivityValid can stop
 * BGM on false and restart it on true. getInstance hands out one lazily built instance.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import com.valvirio.animation.BaseLayout;
import jp.co.bellatix.Sound.SoundPlayer;
import jp.co.bellatix.view.GlUtils;

/** サウンド再生管理クラス */
public class SoundManager {

	/**
	 * Lazily created shared instance, returned by getInstance().
	 */
	private static SoundManager instance = null;

	/**
	 * Playback calls work only while this is true; when it is false, playBgm, playSe and resumeBgm
	 * return false or do nothing.
	 */
	private boolean activityValid = true;

	/**
	 * Empty means no track is saved; resumeBgm then plays nothing.
	 */
	private String bgmName = "";

	public SoundManager(int mode) {
	}

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager(2);
		}
		return instance;
	}

	public void setSeVolume(float volume) {
		// Percent to fraction: 50 becomes 0.5.
		SoundPlayer.getInstance().setSeVolume(volume / 100f);
	} 

	/**
	 * When disabled, BGM stops if a name is saved. When enabled, the saved BGM resumes only if
	 * baselayout is given and enabled.
	 */
	public final void setActivityValid(boolean aValid, BaseLayout baselayout) {
		// Stored before the resume below, because resumeBgm checks it and would play nothing
		// otherwise.
		activityValid = aValid;
		if (!activityValid) {
			if (getInstance().getBgmName() != null) {
				getInstance().suspendAll();
			}
		} else if (baselayout != null && baselayout.isEnabled()) {
			getInstance().resumeBgm();
		}
		GlUtils.logInfo(getClass().getSimpleName(),
				"setActivityValidate:" + aValid);
	}

	public boolean loadSoundTable(Context context, int pKeySeNum) {
		ArrayList<String> outsList = new ArrayList<String>();
		String[] arrString;
		ArrayList<String[]> resList = CsvLoader.loadCsv("sound.csv");
		if (resList != null) {
			// Row 0 is a header. Column 0 is the sound name, column 1 is 0 for BGM and any other
			// number for SE, and column 2 is the file; a non-numeric column 1 throws
			// NumberFormatException.
			for (int i = 1; i < resList.size(); i++) {
				arrString = resList.get(i);
				if (arrString != null) {
					String str = arrString[0];
					boolean isBgm = Integer.parseInt(arrString[1]) == 0;
					String file = arrString[2];

					if (isBgm) {
						SoundPlayer.getInstance().addBgmPath(str, file);
					} else {
						SoundPlayer.getInstance().addSePath(str, file);
						outsList.add(str);
					}
				}
			}
		}
		// The file is released whether or not rows were returned; the SE names gathered above are
		// handed on only after that.
		CsvLoader.releaseFile("sound.csv");

		for (String name : outsList) {
			SoundPlayer.getInstance().scheduleBgm(name);
		}

		// Returns true in every case, even when nothing was loaded.
		return true;
	}

	public boolean playBgm(String name) {
		return playBgm(name, true);
	}

	public boolean playBgm(String name, boolean pIsSave) {
		boolean bRet = false;
		if (activityValid) {
			bRet = SoundPlayer.getInstance().playBgm(name);
			// Saved only if requested and the player reported success, so a failed name never
			// replaces the one resumeBgm uses.
			if (pIsSave && bRet) {
				bgmName = new String(name);
			}
		}
		return bRet;
	}

	public void pauseAll() {
		SoundPlayer.getInstance().initialize();
	}

	public void setBgmVolume(float udVolume) {
		SoundPlayer.getInstance().setBgmVolume(udVolume / 100f);
	}

	public boolean playSe(String name) {
		boolean bRet = false;
		if (activityValid) {
			// Returns true whenever playback is allowed, whatever the player does with the name.
			SoundPlayer.getInstance().playSe(name);
			bRet = true;
		}
		return bRet;
	}

	public void release() {
		SoundPlayer.getInstance().release();
	}

	public boolean stopSe(String name) {
		SoundPlayer.getInstance().stopSe(name);
		return true;
	}

	public String getBgmName() {
		return bgmName;
	}

	public boolean resumeBgm() {
		boolean bRet = false;
		String playBgmString = bgmName;
		if (playBgmString == null) {
			return bRet;
		}
		if (playBgmString.length() == 0) {
			return bRet;
		}

		// A saved BGM1 is rewritten to BGM6 in the field as well, so later resumes play BGM6 too.
		if (TextUtils.equals(playBgmString, "BGM1")) {
			bgmName = "BGM6";
			playBgmString = bgmName;
		}
		// When playback is not allowed, the rewrite above still sticks but nothing plays.
		if (activityValid) {
			SoundPlayer.getInstance().playBgm(playBgmString);
			bRet = true;
		}
		return bRet;
	}

	public boolean resumeAll() {
		SoundPlayer.getInstance().stopBgm();
		return true;
	}

	public void suspendAll() {
		SoundPlayer.getInstance().stopBgm();
	}

	public boolean stopAll() {
		SoundPlayer.getInstance().clearHandles();
		return true;
	}
}
