/*
 * Shows a hunt warning made of a pulsing red full-screen flash and two caption lines that slide in
 * opposite directions, all following the renderer's look-at point. The constructor builds the
 * views and hides the effect with GONE. onFinished shows the effect, starts every animation and
 * sets a deadline 4600 ms ahead. updateAnimation hides the effect again once the wall clock passes
 * that deadline.
 */
package jp.co.bellatix.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationPool;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

/**
 * ハント警告効果
 */
public class HuntWarningEffect extends GLView {

	/**
	 * Wall-clock time in ms after which updateAnimation hides the effect.
	 */
	private long expireTime = 0;

	/**
	 * 警告効果クラスの初期化
	 */
	public HuntWarningEffect(Context ctx) {

		TutorialLayout csv = new TutorialLayout("i_effect.csv");
		addNamedView(csv.createGlImage("hunt_warning_line_upper"), "hunt_warning_line_upper");
		addNamedView(csv.createGlImage("hunt_warning_line_under"), "hunt_warning_line_under");

		csv.release();

		Bitmap bitmap = GlUtils.createSinglePixelBitmap(Color.RED);
		PointF pt = GLRenderer.getScreenSize();
		Rect rect = new Rect(0, 0, (int) pt.x, (int) pt.y);
		try {
			GLTexture flashView = new GLTexture(bitmap);
			flashView.setBoundsRect(rect);
			addNamedView(flashView, "flashView");
		} catch (Exception e) {
			// A failure here is only logged, and construction carries on to hide the effect.
			GlUtils.logError(getClass().getSimpleName(), e);
		}
		setIndex(APKExpansionFilesDownloaderActivitya.GONE);
	}

	public void onFinished() {
		setIndex(0);

		GLView v0 = (GLView)getNamedView("flashView");
		GLView v1 = (GLView)getNamedView("hunt_warning_line_upper");
		GLView v2 = (GLView)getNamedView("hunt_warning_line_under");

		{
			// フラッシュ効果
			AnimationPool apool = new AnimationPool(v0);

			// Fades the red layer from 0 to 0.7 over 500 ms, with a repeat count of 8 and repeat
			// mode 2.
			AlphaAnimation2 aa = new AlphaAnimation2(0.f, 0.7f);
			aa.setDuration(500);
			aa.setRepeatCount(8.f);
			aa.setRepeatMode(2);

			AlphaAnimation2 aa2 = new AlphaAnimation2(0.0f, 0.0f);
			aa2.setDuration(0);

			apool.addItem(aa, 0);
			apool.setMode(1);
			apool.startFirst();
		}
		{
			// 字幕（上）
			AnimationPool apool = new AnimationPool(v1);

			AnimationSet2 aset = new AnimationSet2();

			AlphaAnimation2 aa1 = new AlphaAnimation2(0, 1);
			aa1.setDuration(600);
			aa1.setFillAfter(true);

			// The upper line slides right by half its width every 1500 ms with repeat count -1;
			// the lower line slides the same distance left.
			TranslateSprite tsa = new TranslateSprite(0, v1.getBoundsRect().width()/2, 0, 0);
			tsa.setDuration(1500);
			tsa.setRepeatCount(-1);

			aset.addAnimation(aa1);
			aset.addAnimation(tsa);

			AlphaAnimation2 aa2 = new AlphaAnimation2(1, 0);
			aa2.setDuration(600);
			aa2.setFillAfter(true);

			apool.addItem(aset, 0);
			// The 600 ms fade-out is queued with 4000, against 0 for the fade-in set.
			apool.addItem(aa2, 4000);
			apool.setMode(1);
			apool.startFirst();
		}
		{
			// 字幕（下）
			AnimationPool apool = new AnimationPool(v2);

			AnimationSet2 aset = new AnimationSet2();

			AlphaAnimation2 aa1 = new AlphaAnimation2(0, 1);
			aa1.setDuration(600);
			aa1.setFillAfter(true);

			TranslateSprite tsa = new TranslateSprite(0, -v2.getBoundsRect().width()/2, 0, 0);
			tsa.setDuration(1500);
			tsa.setRepeatCount(-1);

			aset.addAnimation(aa1);
			aset.addAnimation(tsa);

			AlphaAnimation2 aa2 = new AlphaAnimation2(1, 0);
			aa2.setDuration(600);
			aa2.setFillAfter(true);

			apool.addItem(aset, 0);
			apool.addItem(aa2, 4000);
			apool.setMode(1);
			apool.startFirst();
		}
		
		// 4600 equals the 4000 given with the fade-outs plus their 600 ms duration.
		expireTime = System.currentTimeMillis() + 4600;
	}

	@Override
	protected void updateAnimation(long curTime) {
		final int GONE = APKExpansionFilesDownloaderActivitya.GONE;

		super.updateAnimation(curTime);

		if (getIndex() != GONE) {
			PointF pt = GLRenderer.getLookAtPoint();
			setPositionXY(pt.x, pt.y);

			long now = System.currentTimeMillis();
			// Checked against the wall clock, not against curTime.
			if (expireTime < now)
			{
				setIndex(GONE);
			}
		}
	}

	@Override
	public void release() {
		super.release();
	}

}
