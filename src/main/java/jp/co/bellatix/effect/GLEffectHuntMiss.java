/*
 * Shows one "hunt_miss" image that fades from full to zero alpha over one second at the camera
 * look-at point, then returns its index to hiddenIndex. onFinished starts the fade and sets the
 * deadline. updateAnimation tracks the look-at point and ends the effect once the deadline passes.
 */
package jp.co.bellatix.effect;

import android.content.Context;
import android.graphics.PointF;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.TutorialLayout;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.view.GlUtils;

public class GLEffectHuntMiss extends GLView {
	private long missEndTime = 0;

	public GLEffectHuntMiss(Context context) {
		TutorialLayout layout = new TutorialLayout("i_effect.csv");
		
		GLView image = layout.createGlImage("hunt_miss");
		addNamedView(image, "hunt_miss");
		layout.release();
		
		setIndex(APKExpansionFilesDownloaderActivitya.hiddenIndex);
	}
	
	// ミスエフェクト
	public void onFinished() {
		// ミスエフェクト表示
		AlphaAnimation2 alpha = new AlphaAnimation2(1.0f, 0.0f);
		alpha.setDuration(1000);

		long start = System.currentTimeMillis();
		GLView view = (GLView) getNamedView("hunt_miss");

		view.startAnimation(alpha, start);
		
		// The deadline equals the fade length, so the effect ends as the image reaches zero alpha.
		missEndTime = start + 1000;

		setIndex(0);
	};

	@Override
	protected void updateAnimation(long t) {
		int tmpIdx = APKExpansionFilesDownloaderActivitya.hiddenIndex;
		super.updateAnimation(t);
		if (getIndex() != tmpIdx) {
			PointF ptLookAt = GLRenderer.getLookAtPoint();
			setPositionXY(ptLookAt.x, ptLookAt.y);

			// ミスエフェクト終了
			long cur = System.currentTimeMillis();
			if (missEndTime <= cur) {
				// This is checked against the wall clock once per frame, so the end can trail by
				// up to one frame.
				setIndex(tmpIdx);
			}
		}
	}

	@Override
	public void release() {
		GlUtils.logVerbose("GLEffectHuntMiss");
		super.release();
	}
}
