/*
 * Plays a timed two-image hit effect that follows the camera look-at point. The constructor loads
 * the "hunt_hit" image twice and starts at APKExpansionFilesDownloaderActivitya.hiddenIndex.
 * onFinished sets index 0, starts an intro animation and arms hitEndTime. updateAnimation then
 * moves hitPhase forward each time the wall clock passes hitEndTime, running the pulse, fade and
 * slide phases and finally setting the index back to hiddenIndex. Each phase method restarts both
 * images at one shared start time and sets the next deadline.
 */
package jp.co.bellatix.effect;

import android.content.Context;
import android.graphics.PointF;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.TutorialLayout;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

public class GLEffectHuntHit extends GLView {
	/**
	 * Counts deadlines passed since onFinished: 1 runs the pulse, 2 the fade, 3 the slide, and any
	 * higher value ends the effect.
	 */
	private int hitPhase = 0;
	/**
	 * Wall-clock millisecond time at which updateAnimation moves to the next phase; it is compared
	 * with System.currentTimeMillis, not with the frame parameter.
	 */
	private long hitEndTime = 0;

	public GLEffectHuntHit(Context context) {
		TutorialLayout layout = new TutorialLayout("i_effect.csv");
		addNamedView(layout.createGlImage("hunt_hit"), "hunt_hit1");
		addNamedView(layout.createGlImage("hunt_hit"), "hunt_hit2");
		layout.release();
		
		setIndex(APKExpansionFilesDownloaderActivitya.hiddenIndex);
	}
	
	private void playHitPulse() {
        long start = System.currentTimeMillis();

		GLView view1 = (GLView) getNamedView("hunt_hit1");
		GLView view2 = (GLView) getNamedView("hunt_hit2");
		GLScaleAnimation scaleAnim1 = new GLScaleAnimation(1.0f, -1.0f, 1.0f, 0.5f,
				view1.getBoundsRect().width() / 2, view1.getBoundsRect().height() / 2);
		GLScaleAnimation scaleAnim2 = new GLScaleAnimation(1.0f, -1.0f, 1.0f, 0.5f,
				view2.getBoundsRect().width() / 2, view2.getBoundsRect().height() / 2);
		scaleAnim1.setDuration(200);
		scaleAnim1.setFillAfter(true);
		scaleAnim2.setDuration(200);
		scaleAnim2.setFillAfter(true);

		view1.startAnimation(scaleAnim1, start);
		view2.startAnimation(scaleAnim2, start);

		// The deadline is 200 ms ahead, matching the animation duration, so the fade starts as the
		// pulse ends.
		hitEndTime = 200 + start;
	}
	
	private void playHitFade() {
        long start = System.currentTimeMillis();

		GLView view1 = (GLView) getNamedView("hunt_hit1");
		GLView view2 = (GLView) getNamedView("hunt_hit2");
		
		AnimationSet2 animSet1 = new AnimationSet2();
		AnimationSet2 animSet2 = new AnimationSet2();
		
		// These arguments mirror the pulse's (1 to -1 becomes -1 to 1, and 1 to 0.5 becomes 0.5 to
		// 1), which undoes it while alpha drops to 0.8.
		GLScaleAnimation scaleAnim1 = new GLScaleAnimation(-1.0f, 1.0f, 0.5f, 1.0f,
				view1.getBoundsRect().width() / 2, view1.getBoundsRect().height() / 2);
		GLScaleAnimation scaleAnim2 = new GLScaleAnimation(-1.0f, 1.0f, 0.5f, 1.0f,
				view2.getBoundsRect().width() / 2, view2.getBoundsRect().height() / 2);

		AlphaAnimation2 alphaAnim1 = new AlphaAnimation2(1.0f, 0.8f);
		AlphaAnimation2 alphaAnim2 = new AlphaAnimation2(1.0f, 0.8f);

		scaleAnim1.setDuration(200);
		scaleAnim1.setFillAfter(true);
		animSet1.addAnimation(scaleAnim1);

		alphaAnim1.setDuration(200);
		alphaAnim1.setFillAfter(true);
		animSet1.addAnimation(alphaAnim1);

		scaleAnim2.setDuration(200);
		scaleAnim2.setFillAfter(true);
		animSet2.addAnimation(scaleAnim2);

		alphaAnim2.setDuration(200);
		alphaAnim2.setFillAfter(true);
		animSet2.addAnimation(alphaAnim2);

		view1.startAnimation(animSet1, start);
		view2.startAnimation(animSet2, start);

		hitEndTime = 200 + start;
	}
	
	private void playHitSlide() {
        long start = System.currentTimeMillis();

		GLView view1 = (GLView) getNamedView("hunt_hit1");
		GLView view2 = (GLView) getNamedView("hunt_hit2");
		
		AnimationSet2 animSet1 = new AnimationSet2();
		AnimationSet2 animSet2 = new AnimationSet2();

		AlphaAnimation2 alphaAnim1 = new AlphaAnimation2(0.8f, 0.0f);
		AlphaAnimation2 alphaAnim2 = new AlphaAnimation2(0.8f, 0.0f);
		
		// view1 moves by minus its bounds width and view2 by plus its width, so the two copies
		// part in opposite directions while fading from 0.8 to 0.
		TranslateSprite translateSprite1 = new TranslateSprite(0, -view1.getBoundsRect().width() + 0, 0, 0);
		TranslateSprite translateSprite2 = new TranslateSprite(0, view2.getBoundsRect().width() + 0, 0, 0);

		alphaAnim1.setDuration(200);
		alphaAnim1.setFillAfter(true);
		animSet1.addAnimation(alphaAnim1);
		
		translateSprite1.setDuration(200);
		translateSprite1.setFillAfter(true);
		animSet1.addAnimation(translateSprite1);
		
		alphaAnim2.setDuration(200);
		alphaAnim2.setFillAfter(true);
		animSet2.addAnimation(alphaAnim2);
		
		translateSprite2.setDuration(200);
		translateSprite2.setFillAfter(true);
		animSet2.addAnimation(translateSprite2);

		view1.startAnimation(animSet1, start);
		view2.startAnimation(animSet2, start);

		// The deadline is 1000 ms although the animations last 200 ms, so the faded images stay
		// for about 800 ms before the index returns to hiddenIndex.
		hitEndTime = 1000 + start;
	}
	
	@Override
	protected void updateAnimation(long t) {
		// hiddenIndex is read before super.updateAnimation; the phases only run while this view's
		// own index differs from it.
		int tmpIdx = APKExpansionFilesDownloaderActivitya.hiddenIndex;
		super.updateAnimation(t);
		if (getIndex() != tmpIdx) {
			PointF ptLookAt = GLRenderer.getLookAtPoint();
			// The effect follows the camera look-at point on every active frame.
			setPositionXY(ptLookAt.x, ptLookAt.y);

            long time = System.currentTimeMillis();

            // At most one phase starts per frame. With onFinished at time 0 the timeline is
            // roughly pulse at 500, fade at 700, slide at 900 and end at 1900 ms, each late by up
            // to one frame.
            if (hitEndTime <= time) {
            	hitPhase++;

	            if (hitPhase == 1) {
					playHitPulse();
	            } else if (hitPhase == 2) {
	            	playHitFade();
				} else if (hitPhase == 3) {
					playHitSlide();
	            } else {
	            	setIndex(tmpIdx);
	            }
            }
		}
	};
	
	public void onFinished() {
		// Resetting the phase makes a new call restart the sequence from the intro, even partway
		// through the effect.
		hitPhase = 0;

        long time = System.currentTimeMillis();

		GLView view1 = (GLView) getNamedView("hunt_hit1");

		GLScaleAnimation scaleAnim1 = new GLScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f,
				view1.getBoundsRect().width() / 2, view1.getBoundsRect().height() / 2);
		scaleAnim1.setDuration(200);
		scaleAnim1.setFillAfter(true);

		view1.startAnimation(scaleAnim1, time);

		GLView view2 = (GLView) getNamedView("hunt_hit2");

		AlphaAnimation2 alphaAnim = new AlphaAnimation2(0.0f, 1.0f);
		alphaAnim.setDuration(200);
		alphaAnim.setFillAfter(true);

		view2.startAnimation(alphaAnim, time);
		
		// Index 0 takes the effect out of hiddenIndex, which is what lets updateAnimation run the
		// phases.
		setIndex(0);
		
		// The first phase begins 500 ms after this call, which is 300 ms after the 200 ms intro
		// animations end.
		hitEndTime = 500 + time;
	}

	@Override
	public void release() {
		GlUtils.logVerbose("GLEffectHuntHit");
		super.release();
	}
}
