/*
 * Runs a rifle reload sequence: gun images slide in, a reload label blinks, five bullet sprites
 * rise and fade one after another, a sound plays, and the listener is then told reloading is done.
 * onFinished sets index 0 and arms reloadEndTime. updateAnimation raises shotStage each time the
 * wall clock passes that deadline, calling playReloadBullets, playReloadSound and scheduleReload
 * in turn, then notifies the listener and returns to hiddenIndex. bulletTimes is filled by
 * playReloadBullets and drained by updateAnimation, which fires onBulletDone once for each due
 * entry. setPaused stops animation and pushes the deadline later.
 */
package jp.co.bellatix.effect;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TutorialLayout;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

public class GLEffectHuntRifleReload extends GLView {
	/**
	 * This may stay null; every callback site checks it first.
	 */
	public RifleReloadCallback listener = null;
	private Rect bulletBounds;
	private int shotStage = 0;
	private boolean[] bulletFired;
	/**
	 * Time at which each bullet reports through onBulletDone. Long.MAX_VALUE means not scheduled,
	 * and it is put back after the callback so each bullet reports only once.
	 */
	private long[] bulletTimes;
	private long reloadEndTime = 0;
	private boolean paused = false;

	public GLEffectHuntRifleReload(Context context) {
		TutorialLayout layout = new TutorialLayout("i_hunt_rifle.csv");
		
		GLView img = layout.createGlImage("hunt_gun1_1");
		addNamedView(img, "hunt_gun1_1");
		img = layout.createGlImage("hunt_gun1_2");
		addNamedView(img, "hunt_gun1_2");
		img = layout.createGlImage("hunt_reload");
		addNamedView(img, "hunt_reload");
		bulletBounds = layout.getBounds("hunt_bullet3_1");
		setIndex(8);

		bulletFired = new boolean[5];
		bulletTimes = new long[5];
		for (int i = 0; i < bulletFired.length; i++) {
			bulletTimes[i] = Long.MAX_VALUE;
			try {
				bulletFired[i] = false;
				GLTexture tex = new GLTexture("hunt_bullet3_1.png");
				// Bullets stack upward from the template bounds. With top 100 and height 20,
				// bullet 0 sits at y 60, bullet 1 at 40, and so on to bullet 4 at -20.
				tex.setViewRect(bulletBounds.left, bulletBounds.top - bulletBounds.height() * 2
						- bulletBounds.height() * i, bulletBounds.width(), bulletBounds.height());
				tex.setIndex(8);
				addNamedView(tex, "bullet" + i);
			} catch (Exception e) {
				GlUtils.logError(getClass().getSimpleName(), e);
			}
		}

		layout.release();
	}

	private void playReloadBullets() {
		final AnimationSet2[] s = new AnimationSet2[bulletFired.length];

        long start = System.currentTimeMillis();

		for (int i = 0; i < 5; i++) {
			GLView view;

			view = (GLView) getNamedView("bullet" + i);
			view.setIndex(0);

			s[i] = new AnimationSet2();

			float delayRate = 0.1f;
			// Bullet i moves by minus half a height (integer division) minus i full heights; with
			// height 20 and i 2 this gives -50.
			float bulletY = -bulletBounds.height() / 2;
			// The loop subtracts 0.01 i times, cancelling the + .01f * i, so the start offset is
			// about 0.5 + 0.1 i seconds: 500 ms for bullet 0 and about 900 ms for bullet 4.
			float duration = 0.5f + (float) (i * delayRate) + .01f * i;
			for (int i2 = 0; i2 < (0) + i; i2++) {
				duration -= 0.01f;
				bulletY -= bulletBounds.height();
			}
			TranslateSprite translateY = new TranslateSprite(0, 0, 0, bulletY);
			translateY.setStartOffset(
					(long) (duration * 1000));
			translateY.setDuration(300);
			translateY.setInterpolator(new DecelerateInterpolator());
			s[i].addAnimation(translateY);
	
			AlphaAnimation2 alpha = new AlphaAnimation2(1.0f, 0.0f);
			alpha.setDuration(400);
			alpha.setInterpolator(new DecelerateInterpolator());
			// The fade begins at 500 + 110 i ms, so it trails the rise by 10 ms per bullet index.
			alpha.setStartOffset(
					(long) ((0.5f + (i * delayRate) + (i * .01f)) * 1000.0f));
			s[i].addAnimation(alpha);
			
			s[i].setFillAfter(true);
			
			// Records when bullet i's 300 ms rise ends: about start + 800 for bullet 0 up to start
			// + 1200 for bullet 4.
			bulletTimes[i] = (long) (duration * 1000.0f) + (start + 300);
			view.startAnimation(s[i], start);
		}

		reloadEndTime = 860 + start;
	}

	private void playReloadSound() {
		SoundManager.getInstance().playSe("SE27");

		// The third stage is due 2400 ms after the sound starts.
		reloadEndTime = System.currentTimeMillis() + 2400;
	}

	private void scheduleReload() {
		reloadEndTime = System.currentTimeMillis() + 100;
	}

	public void onFinished() {
		setIndex(0);

		GLView hunt_gun1_1 = (GLView) getNamedView("hunt_gun1_1");
		GLView hunt_gun1_2 = (GLView) getNamedView("hunt_gun1_2");
		GLView hunt_reload = (GLView) getNamedView("hunt_reload");

		final long start = System.currentTimeMillis();

		// Both gun images start one hunt_gun1_1 height down and slide to their rest position over
		// 500 ms.
		TranslateSprite t = new TranslateSprite(0, 0, hunt_gun1_1.getBoundsRect().height(), 0);
		t.setDuration(500);
		hunt_gun1_1.startAnimation(t, start);

		t = new TranslateSprite(0, 0, hunt_gun1_1.getBoundsRect().height(), 0);
		t.setDuration(500);
		hunt_gun1_2.startAnimation(t, start);

		AlphaAnimation2 alpha = new AlphaAnimation2(1.0f, 0.1f);
		alpha.setDuration(800);
		alpha.setRepeatCount(10.0f);
		alpha.setRepeatMode(2);
		alpha.setFillAfter(true);

		hunt_reload.startAnimation(alpha, start);
		
		shotStage = 0;

		// Stage 1 (the bullets) starts 500 ms after this call, so the stages run at about 500,
		// 1360 and 3760 ms, and the effect finishes at 3860 ms.
		reloadEndTime = start + 500;
	}
	
	@Override
	protected void updateAnimation(long t) {
		int tmpIdx = APKExpansionFilesDownloaderActivitya.hiddenIndex;
		if (paused) {
			// While paused, super.updateAnimation is skipped, so child animations do not advance,
			// and the stage deadline is pushed later by t each frame.
			reloadEndTime += t; // add time back up
		} else {
			super.updateAnimation(t);
			if (getIndex() != tmpIdx) {
				PointF ptLookAt = GLRenderer.getLookAtPoint();
				setPositionXY(ptLookAt.x, ptLookAt.y);

				long now = System.currentTimeMillis();
				if (reloadEndTime <= now) {
					shotStage++;

					if (shotStage == 1) {
						playReloadBullets();
					} else if (shotStage == 2) {
						playReloadSound();
					} else if (shotStage == 3) {
						scheduleReload();
					} else {
						if (listener != null) {
							listener.onReloadDone();
						}
						setIndex(tmpIdx);
					}
				}

				// This runs on every active frame, including the one that ends the effect, so a
				// bullet that is due still reports on that frame.
				for (int i = 0; i < bulletFired.length; i++) {
					if (bulletTimes[i] <= now) {
						bulletTimes[i] = Long.MAX_VALUE;

						if (listener != null) {
							listener.onBulletDone(i + 1);
						}
					}
				}
			}
		}
	}

	@Override
	public void release() {
		GlUtils.logVerbose("GLEffectHuntRifleReload");
		super.release();
	}

	public void setPaused(boolean value) {
		paused = value;
	}
}
