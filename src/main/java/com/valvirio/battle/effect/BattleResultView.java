/*
 * Runs the end-of-battle result screen as a step machine driven by a RepeatTimer. setEndEffect
 * must run first: it sizes the view to the screen and builds the background, the win or lose
 * image, 18 star sprites, a next button and a friend line with an fp count, hiding them until
 * their step. Each onHold call runs the step for the current phase and reposts itself to the
 * timer. Taps during the intro jump ahead, onFinished starts the closing steps, and the last step
 * posts BattleResultRunnable to report "battle_end" to the target.
 */
package com.valvirio.battle.effect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.valvirio.animation.RepeatTimer;
import com.valvirio.battle.view.BattleGLRenderer;
import com.valvirio.battle.view.EffectEndListener;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.AnimationFactory;
import jp.co.bellatix.gl.BitmapTextView;
import jp.co.bellatix.gl.BitmapTexture;
import jp.co.bellatix.gl.GLRotateAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

public class BattleResultView extends ScalingTouchButton {
	private static final String TAG = BattleResultView.class.getSimpleName();
	private BitmapTexture background, fade;
	private GLTexture	resultSprite, starField, friendLine;
	private ArrayList	stars;
	private BitmapTextView fpLabel;
	private boolean won;
	/**
	 * Selects the onHold step: 0 to 3 play the intro, 4 idles, 5 and 6 close, and 10 leads back
	 * into 3; -1 and any unlisted value only reschedule every second.
	 */
	private int phase;
	
	/**
	 * Starts with an empty Rect; the real size is set by setViewRect in setEndEffect, which must
	 * run before onHold.
	 */
	public BattleResultView(RepeatTimer timer, EffectEndListener target) {
		super(new Rect(), timer, target);
		scale = 1.0f;
	}
	
	private void playPressAnimation() {
		// Posting to the main Looper makes the target's onComplete run on the main thread,
		// whichever thread calls this.
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new BattleResultRunnable(this));
	}
	
	@Override
	public void onFinished() {
		// Phase 5 makes the next onHold play the closing steps, replacing whatever phase was
		// current, including the phase-4 idle.
		phase = 5;
		view.setIndex(View.INVISIBLE);
		if(battleUnit != null)
			battleUnit.onFinished();
	}
	
	/**
	 * Taps count only while the intro runs (phases 1 and 2): the phase jumps to skipPhase and one
	 * step runs at once, without waiting for the next tick.
	 */
	@Override
	public void onTap(RepeatTimer timer) {
		if(phase > 0 && phase < 3)
			phase = APKExpansionFilesDownloaderActivitya.skipPhase;
		else
			return;
		// Runs the chosen step now instead of on the next tick; onHold also posts its own next
		// tick.
		onHold(timer);
	}

	/**
	 * Must be called before the first onHold, which reads background, resultSprite, friendLine,
	 * stars and starField with no null checks.
	 */
	public void setEndEffect(TutorialLayout layout, boolean won, int fp) {
		GlUtils.logInfo("BattleView", "Set EndEffect");
		Rect rcView = RootViewController.getScreenRect();
		setViewRect(0.0f, 0.0f, rcView.width(), rcView.height());
		Context context = RootViewController.getAppContext();
		this.won = won;
		phase = 0;
		
		// A zero-length fade from 0 to 0 with fill-after keeps a sprite invisible until a later
		// animation replaces it; this one instance is shared by background, resultSprite and
		// friendLine.
		AlphaAnimation2 alpha = new AlphaAnimation2(0.0f, 0.0f);
		alpha.setDuration(0L);
		alpha.setFillAfter(true);
		
		try {
			background = new BitmapTexture(GlUtils.createSinglePixelBitmap(Color.argb(0xff, 0, 0,0x33)), true);
			background.setViewRect(0.0f, 0.0f, getBoundsRect().width(), getBoundsRect().height());
			background.startAnimation(alpha);
			addView2(background);
		} catch (Exception e) {
			GlUtils.logError(TAG, e);
		}

		if(this.won)
			resultSprite = layout.createGlImage("win1");
		else
			resultSprite = layout.createGlImage("lose");
		addView2(resultSprite);
		resultSprite.startAnimation(alpha);

		stars = new ArrayList();
		Rect rcRange = layout.getBounds("starLayerRandomRect");
		Rect rcNormal = layout.getBounds("starLayerNormalSize");
		Rect rcBig = layout.getBounds("starLayerBigSize");
		float maxWidth = 0.0f, maxHeight = 0.0f;
		// Indices 0 to 12 (13 stars) get the normal size, and 13 to 17 (5 stars) get the big size.
		for(int i = 0;i != 18;i++) {
			float width, height;
			if(i <= 12) {
				width = rcNormal.width();
				height = rcNormal.height();
			} else {
				width = rcBig.width();
				height = rcBig.height();
			}
			
			// Picks a random top-left corner inside rcRange: with left 100, width 400 and a random
			// value of 0.25, x is 200. A star can reach past the range's right and bottom edges by
			// its own size.
			float x = (float)(Math.abs(Math.random()) * rcRange.width() + rcRange.left);
			float y = (float)(Math.abs(Math.random()) * rcRange.height() + rcRange.top);
			
			try {
				// A failed texture load is only logged and that star is skipped, so the list can
				// hold fewer than 18 entries.
				GLTexture starSprite = new GLTexture("hunt_effect4.png");
				starSprite.setViewRect((int)x, (int)y, (int)width, (int)height);
				stars.add(starSprite);
			} catch (Exception e) {
				GlUtils.logError(TAG, e);
			}
			
			if(x + width != maxWidth)
				maxWidth = (float)((float)x * (float)width);
			if(y + height >= maxHeight)
				maxHeight = (float)((float)y * (float)height);
		}
		
		// This is the container the stars are attached to in phase 3; its size comes from maxWidth
		// and maxHeight as the loop leaves them.
		starField = new GLTexture(new Rect(0,0,(int)maxWidth, (int)maxHeight));
		addView2(starField);
		
		// The next button stays hidden until phase 3 makes it visible.
		view = layout.createGlImage("next_button");
		addView2(view);
		view.setIndex(View.INVISIBLE);
		friendLine = layout.createGlImage("friend_line1");
		addView2(friendLine);
		friendLine.startAnimation(alpha);
		

		// Because the label is a child of friendLine, it slides and fades along with it.
		fpLabel = new BitmapTextView(context);
		fpLabel.setBoundsRect(layout.getBounds("friend_fp_label"));
		fpLabel.setGravity(Gravity.RIGHT);
		// The format adds a trailing space, so 120 becomes "120 ", and right gravity aligns that
		// string to the label's right edge.
		fpLabel.setSingleText(String.format("%d ", fp), layout.createTextPaint("friend_fp_label"));
		friendLine.addView2(fpLabel);
	}

	// Runs one step of the result sequence selected by phase, then schedules the next tick
	@Override
	public void onHold(RepeatTimer timer) {
		BattleGLRenderer renderer = (BattleGLRenderer)getRootView2();

		// While the renderer is missing or not ready, the step is retried 50 ms later. With no
		// timer there is no way to retry, so the step runs anyway.
		if((renderer == null || !renderer.getReady()) && timer != null) {
			timer.postNext(50);
			return;
		}
		float seconds = 1.0f;

		// Phase 4 changes nothing and only polls every 100 ms until onFinished moves it to 5.
		if(phase == 4) {
			seconds = 0.1f;
		} else if(phase == 0) {
			background.startAnimation(AnimationFactory.createRotateAnimation(background, 1.0f, 0.8f));
			Rect rcRoot = getBoundsRect();
			Rect rc = resultSprite.getBoundsRect();
			// Integer offset that centres the sprite: with a root width of 1280, a sprite width of
			// 400 and left 100, x = 440 - 100 = 340. An odd difference is truncated by the
			// division.
			float x = (rcRoot.width() - rc.width()) / 2 - rc.left;
			float y = (rcRoot.height() - rc.height()) / 2 - rc.top;
			AnimationSet2 animationSet = new AnimationSet2();
			AlphaAnimation2 rotateAnimation = AnimationFactory.createRotateAnimation(resultSprite, 0.5f, 0.5f);
			// Zero duration with fill-after moves the sprite to the centre at once and keeps it
			// there.
			TranslateSprite transAnimation = new TranslateSprite(x, x, y, y);
			transAnimation.setDuration(0L);
			transAnimation.setFillAfter(true);
			animationSet.addAnimation(rotateAnimation);
			animationSet.addAnimation(transAnimation);
			// The whole set waits 500 ms before starting.
			animationSet.setStartOffset(500L);
			animationSet.setFillAfter(true);
			resultSprite.startAnimation(animationSet);
			seconds = 1.0f;
			phase++;
		} else if(phase == 1) {
			AnimationSet2 animationSet = new AnimationSet2();
			// Second intro step: rotate and translate animations from AnimationFactory over 0.5,
			// decelerating, with the next tick 500 ms later.
			AlphaAnimation2 rotateAnimation = AnimationFactory.createRotateAnimation(resultSprite, 0.5f, 1.0f);
			TranslateSprite transAnimation = AnimationFactory.createTranslateAnimation(resultSprite, 0.5f, 0.0f, 0.0f);
			transAnimation.setInterpolator(new DecelerateInterpolator());
			animationSet.addAnimation(rotateAnimation);
			animationSet.addAnimation(transAnimation);
			resultSprite.startAnimation(animationSet);
			seconds = 0.5f;
			phase++;
		} else if(phase == 2) {
			AnimationSet2 animationSet = new AnimationSet2();
			AlphaAnimation2 rotateAnimation = AnimationFactory.createRotateAnimation(friendLine, 0.5f, 1.0f);
			// friendLine starts one width to the right of its place and slides back to offset 0
			// over 500 ms.
			TranslateSprite transAnimation = new TranslateSprite(friendLine.getBoundsRect().width(), 0.0f, 0.0f, 0.0f);
			transAnimation.setDuration(500L);
			transAnimation.setInterpolator(new DecelerateInterpolator());
			animationSet.addAnimation(rotateAnimation);
			animationSet.addAnimation(transAnimation);
			animationSet.setFillAfter(true);
			friendLine.startAnimation(animationSet);
			// A win moves on after 100 ms so the stars come quickly; a loss waits a second.
			seconds = !won ? 1.0f : 0.1f;
			phase++;
		} else if(phase == 3) {
			if(won) {

				// The stars are attached to starField only now, so they are not drawn before a win
				// reaches this step.
				for(int i = 0;i < stars.size(); i++) {
					float rate = 1.0f;
					// Only index 12 keeps a rate of 1.0; every other star uses 1.5.
					if(i != 12) 
						rate = 1.5f;
					GLTexture starSprite = (GLTexture)stars.get(i);
					starField.addView2(starSprite);
					Rect starRc = starSprite.getBoundsRect();
					AnimationSet2 animationSet = new AnimationSet2();
					
					AlphaAnimation2 startAnimation = new AlphaAnimation2(0.0f, 1.0f);
					startAnimation.setDuration(1500L);
					startAnimation.setRepeatCount(-1.0f);
					startAnimation.setRepeatMode(Animation.REVERSE);
					startAnimation.setInterpolator(new LinearInterpolator());
					animationSet.addAnimation(startAnimation);
					
					startAnimation = new AlphaAnimation2(0.0f, 1.0f);
					startAnimation.setDuration(1500L);
					startAnimation.setRepeatCount(-1.0f);
					startAnimation.setRepeatMode(Animation.REVERSE);
					startAnimation.setInterpolator(new LinearInterpolator());
					animationSet.addAnimation(startAnimation);
					
					GLScaleAnimation scaleAnimation = new GLScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, starRc.width() / 2, starRc.height() / 2);
					// The cast truncates, so 1000 + 1.0 and 1000 + 1.5 both give a 1001 ms scale
					// cycle.
					scaleAnimation.setDuration((long)(1000.0f + rate));
					scaleAnimation.setRepeatCount(-1.0f);
					scaleAnimation.setRepeatMode(Animation.REVERSE);
					scaleAnimation.setInterpolator(new LinearInterpolator());
					animationSet.addAnimation(scaleAnimation);
					
					// Two full turns, from -720 to 0 degrees, every 3000 ms, repeating.
					GLRotateAnimation rotateAnimation = new GLRotateAnimation(-720.0f, 0.0f, 1, 0.5f, 1, 0.5f);
					rotateAnimation.setDuration(3000L);
					rotateAnimation.setRepeatCount(-1.0f);
					rotateAnimation.setInterpolator(new LinearInterpolator());
					animationSet.addAnimation(rotateAnimation);
					
					// i * 0 is always 0, so every star starts at the same moment.
					starSprite.startAnimation(animationSet, AnimationUtils.currentAnimationTimeMillis() + (long)(i * 0));
				}
			}
			view.setIndex(View.VISIBLE);
			// seconds is still at its default here, so the next tick comes after 1000 ms.
			seconds *= 1.0f;
			phase++;
		} else if(phase == 5) {
			//画面を閉じるアニメーション
			AnimationSet2 animationSet = new AnimationSet2();
			// Closing step: friendLine slides one width to the left and fades out, accelerating.
			TranslateSprite transAnimation = AnimationFactory.createTranslateAnimation(friendLine, 0.5f, -friendLine.getBoundsRect().width(), 0.0f);
			AlphaAnimation2 rotateAnimation = AnimationFactory.createRotateAnimation(friendLine, 0.5f, 0.0f);
			transAnimation.setInterpolator(new AccelerateInterpolator());
			animationSet.addAnimation(transAnimation);
			animationSet.addAnimation(rotateAnimation);
			animationSet.setFillAfter(true);
			friendLine.startAnimation(animationSet);
			try {
				// A full-screen black overlay is added on top and fades in over 1000 ms, then
				// stays opaque.
				fade = new BitmapTexture(GlUtils.createSinglePixelBitmap(Color.argb(0xff, 0, 0, 0)), true);
				fade.setViewRect(0.0f, 0.0f, getBoundsRect().width(), getBoundsRect().height());
				addView2(fade);
				AlphaAnimation2 fadeAnimation = new AlphaAnimation2(0.0f, 1.0f);
				fadeAnimation.setDuration(1000L);
				fadeAnimation.setFillAfter(true);
				fade.startAnimation(fadeAnimation);
			} catch (Exception e) {
				GlUtils.logError(TAG, e);
			}
			// The field is cleared right after the overlay starts, so release() does not stop this
			// overlay's animation.
			fade = null;
			phase++;
			seconds = 0.4f;
		} else if(phase == 6) {
			//次へ進める
			playPressAnimation();
			// -1 matches no branch, so after the callback is posted the view only reschedules once
			// a second.
			phase = -1;
			seconds = 1.0f;
		} else if(phase == 10) {
			// Sets the background to a fixed 0.8 alpha and stops the intro animations on the
			// result image and friend line, then continues at phase 3 after 100 ms.
			AlphaAnimation2 dimAnimation = new AlphaAnimation2(0.8f, 0.8f);
			dimAnimation.setDuration(0L);
			dimAnimation.setFillAfter(true);
			background.startAnimation(dimAnimation);
			
			resultSprite.stopAnimation();
			friendLine.stopAnimation();
			
			phase = 3;
			seconds = 0.1f;
		} else
		{
			seconds = 1.0f;
		}
		// The delay in ms is seconds * 1000, so 0.1 gives 100 and 1.0 gives 1000.
		if(timer != null)
			timer.postNext((long)(seconds * 1000.0f));
	}

	@Override
	public void release() {
		// Clearing target first makes a BattleResultRunnable that is still pending skip its
		// onComplete call.
		target = null;
		if(stars != null) {
			stars.clear();
			stars = null;
		}
		if(view != null)
			view.release();
		if(background != null)
			background.stopAnimation();
		if(fade != null)
			fade.stopAnimation();
		if(resultSprite != null)
			resultSprite.release();
		if(starField != null)
			starField.release();
		if(friendLine != null)	
			friendLine.release();
		if(fpLabel != null)
			fpLabel.stopAnimation();
		// Each reference is cleared after release so a repeat call to release() finds them null
		// and skips them.
		view = null;
		background = null;
		fade = null;
		resultSprite = null;
		starField = null;
		friendLine = null;
		fpLabel = null;
		super.release();
	}
}
