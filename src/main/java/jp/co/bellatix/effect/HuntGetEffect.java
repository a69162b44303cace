/*
 * Plays the capture sequence on a full-screen layer. A black backdrop fades in, a white box spins
 * in on a base that scales up, a white flash covers the screen, and resultCallback receives
 * "huntget". updateAnimation times the stages itself with System.currentTimeMillis: it adds each
 * frame's wall-clock gap to elapsed and advances step whenever elapsed reaches the threshold for
 * the current step, then restarts elapsed at 0. With thresholds of 200, 300, 300 and 400 ms, the
 * stages start about 200, 500 and 800 ms after timing begins, and the result is sent at 1200 ms.
 * onFinished puts step back to 0 and makes the backdrop, flash and white box transparent.
 */
package jp.co.bellatix.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.valvirio.config.dialog.ResultCallback;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.SoundManager;

import java.util.ArrayList;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.IntSize;
import jp.co.bellatix.gl.Rotate3dAnimation;
import jp.co.bellatix.view.GlUtils;

public class HuntGetEffect extends GLView {
	private int step;
	/**
	 * Raw list of Float durations in ms, one per step; its size of four caps step at 4.
	 */
	private ArrayList thresholds = new ArrayList();
	private long elapsed = 0;
	/**
	 * Stays -1 until the first frame, which only records the time, so timing starts on the second
	 * frame.
	 */
	private long lastTime = -1;
	private Rect screenRect = null;
	/**
	 * Null until onFinished sets it to the screen size; it is passed to each later
	 * loadBitmapWithName call.
	 */
	private IntSize fadeFilter = null;
	private AlphaAnimation2 fadeIn = null;
	private AnimationSet2 zoomIn = null;
	private GLScaleAnimation pulseIn = null;
	private GLScaleAnimation pulseOut = null;
	public ResultCallback resultCallback;
	private GLTexture blackBackView;
	/**
	 * Package-private so HuntGetAnimListener can hide it when the flash ends.
	 */
	GLTexture whiteBoxView;
	private Rect baseRect;
	private GLTexture whiteBoxBaseView;
	private GLTexture flashView;

	public HuntGetEffect(Context context, TutorialLayout csv) {
		try
		{
			PointF pt = GLRenderer.getScreenSize();
			// The effect, the backdrop and the flash layer all use this rectangle built from the
			// renderer's screen size.
			screenRect = new Rect(0, 0, (int)pt.x, (int)pt.y);
			super.setBoundsRect(screenRect);

			// 背景
			Bitmap bmp = GlUtils.createSinglePixelBitmap(0);
			blackBackView = new GLTexture(bmp);
			blackBackView.setBoundsRect(screenRect);
			this.addNamedView(blackBackView, "blackBackView");

			// 白箱の土台
			FrameLayout base = (FrameLayout) csv.createView("hunt_get_base");
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) base.getLayoutParams();		
			// Right and bottom come from the layout's margins plus its width and height.
			baseRect = new Rect(params.leftMargin, params.topMargin, params.leftMargin + params.width, params.topMargin + params.height);
			whiteBoxBaseView = new GLTexture(baseRect);
			whiteBoxBaseView.setBoundsRect(baseRect);
			this.addNamedView(whiteBoxBaseView, "whiteBoxBaseView");
			
			// 白箱
			whiteBoxView = new GLTexture(csv, "hunt_get_white", "ImageSubView");
			// Starts drawable but fully transparent until step 1 sets its alpha to 1.
			whiteBoxView.setIndex(0);
			whiteBoxView.setAlpha(0.0F);
			// Added to the base rather than to the effect, so it is a child of the view that
			// pulseIn and pulseOut scale.
			whiteBoxBaseView.addNamedView(whiteBoxView, "whiteBoxView");
			
			//ホワイトアウト
			Bitmap flash = GlUtils.createSinglePixelBitmap(0);
			flashView = new GLTexture(flash);
			flashView.setBoundsRect(screenRect);
			this.addNamedView(flashView, "flashView");
			
			thresholds.add(200.f);		// 黒背景	(STEP1)
			thresholds.add(300.f);		// 白箱出現(STEP2)
			thresholds.add(300.f);		// 大きくする(STEP3)
			thresholds.add(400.f);		// フラッシュ(STEP4)
			
						
			initAnimations();

			initFinalAnimation();
		}
		catch(Exception e)
		{
			// Any failure while building the views is rethrown as an unchecked exception, so
			// construction either finishes or throws.
			throw(new RuntimeException("EffectHuntGet error."));			
		}

	}

	private void initAnimations() {

		// 背景をフェードインさせる
		fadeIn = new AlphaAnimation2(0.f, 0.5f);
		fadeIn.setDuration(300);
		fadeIn.setFillAfter(true);

		// 表示
		blackBackView.loadBitmapWithName(GlUtils.createSinglePixelBitmap(Color.BLACK), "", fadeFilter);
		
		// 白箱をぐるぐるさせる
		Rect rect = whiteBoxView.getBoundsRect();
		zoomIn = new AnimationSet2();
		// Turns 180 degrees over 1400 ms around the white box's centre, slowing toward the end,
		// while the box fades in over the first 300 ms.
		Rotate3dAnimation r = new Rotate3dAnimation(0, 180, rect.width()/2, rect.height()/2, 0.0f,true);
		r.setDuration(1400);
		r.setInterpolator(new DecelerateInterpolator());
		zoomIn.addAnimation(r);
		AlphaAnimation2 alpha = new AlphaAnimation2(0, 1);
		alpha.setDuration(300);
		zoomIn.addAnimation(alpha);
		zoomIn.setFillAfter(true);

		// 白箱をアップさせる
		rect = baseRect;
		// Grows the base from 1 to 2.5 times around its centre in 300 ms; pulseOut continues from
		// 2.5 to 4.6 in 400 ms.
		pulseIn = new GLScaleAnimation(1f, 2.5f, 1f, 2.5f, rect.width()/2, rect.height()/2);
		pulseIn.setDuration(300);
		pulseIn.setInterpolator(new AccelerateInterpolator());
		pulseIn.setFillAfter(true);
	}

	private void initFinalAnimation() {
		// 白枠大きく
		Rect rect = baseRect;
		pulseOut = new GLScaleAnimation(2.5f, 4.6f, 2.5f, 4.6f, rect.width()/2, rect.height()/2);
		pulseOut.setDuration(400);
		pulseOut.setInterpolator(new AccelerateInterpolator());
		pulseOut.setFillAfter(true);		
	}

	public void onFinished()
	{
		step = 0;
		
		fadeFilter = new IntSize(screenRect.width(), screenRect.height());

		flashView.loadBitmapWithName(GlUtils.createSinglePixelBitmap(Color.TRANSPARENT), "", fadeFilter);
		
		// 背景を透明にする
		blackBackView.loadBitmapWithName(GlUtils.createSinglePixelBitmap(Color.TRANSPARENT), "", fadeFilter);

		// 白箱透過
		whiteBoxView.setIndex(0);
		whiteBoxView.setAlpha(0);
		
	}

	@Override
	protected void updateAnimation(long curTime) {
		super.updateAnimation(curTime);

		// The schedule runs on the wall clock; curTime only goes to the parent.
		long now = System.currentTimeMillis();
		
		if (lastTime <= 0) {
			lastTime = now;
		} else {
			elapsed += now - lastTime;
			lastTime = now;

			// Example: with step 0 and elapsed at 210, the 200 threshold is passed, so step
			// becomes 1 and elapsed starts over. Once step reaches 4 it equals the list size, and
			// no stage runs until onFinished resets it.
			if (step < thresholds.size() && (elapsed >= (Float) thresholds.get(step)) == true)
			{
				elapsed = 0;
				
				step++;
				if (step == 1)
				{
					// 黒背景をフェードインさせる、白箱出現とぐるぐるアニメーションを開始
					
					SoundManager.getInstance().playSe("SE14");
					blackBackView.startAnimation(fadeIn, now);
					blackBackView.loadBitmapWithName(GlUtils.createSinglePixelBitmap(Color.BLACK), "", fadeFilter);
					
					whiteBoxView.startAnimation(zoomIn, now);
					whiteBoxView.setAlpha(1.f);
					
					whiteBoxBaseView.startAnimation(pulseIn, now);
				}
				else if (step == 2)
				{
					// 白箱を大きくする
					
					whiteBoxBaseView.startAnimation(pulseOut, now);
				}
				else if (step == 3)
				{
					// ホワイトアウト

					flashView.loadBitmapWithName(GlUtils.createSinglePixelBitmap(Color.WHITE), "", fadeFilter);

					AlphaAnimation2 aa = new AlphaAnimation2(0, 1); 
					aa.setDuration(150);
					aa.setFillAfter(true);
					// The listener hides the white box when this 150 ms flash ends, leaving only
					// the white screen.
					aa.setListener(new HuntGetAnimListener(this));
					
					
					flashView.startAnimation(aa);		
				}
				else if (step == 4)
				{
					// 完了通知
					notifyFinished();
				}
			}
		}

	}

	@Override
	public void release() {
		super.release();
		
		if (blackBackView != null)
		{
			blackBackView = null;
		}
		if (whiteBoxBaseView != null)
		{
			whiteBoxBaseView = null;
		}
		
		if (whiteBoxView != null)
		{
			whiteBoxView = null;
		}
		
		if (flashView != null)
		{
		 	flashView = null;
		}
		GlUtils.logVerbose("GLEffectHuntGet");
	}

	/**
	 * Does nothing when no resultCallback has been assigned.
	 */
	public void notifyFinished() {
		if (resultCallback != null)
		{
			resultCallback.onResult("huntget");
		}
		
	}
	
}
