/*
 * Plays the hunt-result reveal on two stacked copies of the same layout image, then reports
 * completion. startShow zooms both copies in and posts a delayed message to a new
 * HuntResultHandler. Each message calls toggle, which runs the stage selected by step and posts
 * the next message, until stage 3 calls finish. finish and release clear handler, so any message
 * already queued reaches toggle and does nothing.
 */
package com.valvirio.effect.overlay;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityInit;

public class HuntResultView extends FrameLayout {

	private ImageSubView	resultImage1;
	private ImageSubView	resultImage2;
	private CompletionListener listener;
	public  HuntResultHandler handler;
	/**
	 * Index of the next toggle stage, 0 to 3; startShow resets it, and every toggle that runs
	 * while handler is set advances it.
	 */
	private int step;

	static {
		APKExpansionFilesDownloaderActivityInit.init();
	}

	public HuntResultView(Context context, TutorialLayout aLayout, CompletionListener listener) {
		super(context);
		TutorialLayout	layout = aLayout;
		this.listener = listener;
		resultImage1 = (ImageSubView)layout.createView("hunt_result");
		resultImage2 = (ImageSubView)layout.createView("hunt_result");
		addView(resultImage1);
		addView(resultImage2);
	}
	public void startShow() {
		step = 0;
		AnimationSet set = new AnimationSet(true);
		// Shrinks from double size to normal around the image's centre (the pivot is half the
		// rect's width and height) while fading up from half opacity, both over 200 ms.
		ScaleAnimation s = new ScaleAnimation(2.0f,1.0f,2.0f,1.0f,resultImage1.getRect().width() / 2, resultImage1.getRect().height() / 2);
		s.setDuration(200);
		AlphaAnimation a = new AlphaAnimation(0.5f,1.0f);
		a.setDuration(200);
		set.addAnimation(s);
		set.addAnimation(a);
		resultImage1.startAnimation(set);

		set = new AnimationSet(true);
		s = new ScaleAnimation(2.0f,1.0f,2.0f,1.0f,resultImage2.getRect().width() / 2, resultImage2.getRect().height() / 2);
		a = new AlphaAnimation(0.5f,1.0f);
		// The second copy fades over 500 ms against the first copy's 200 ms, so the two settle at
		// different times.
		a.setDuration(500);
		s.setDuration(200);
		set.addAnimation(s);
		set.addAnimation(a);
		resultImage2.startAnimation(set);
		handler = null;
		handler = new HuntResultHandler(this);
		// The first toggle runs 800 ms later; the stages then follow after 200, 200 and 100 ms, so
		// finish lands about 1300 ms after startShow.
		handler.sendEmptyMessageDelayed(1, 800);
		SoundManager.getInstance().playSe("SE16");
	}
	// Advances the result animation by one step: flip, flip back, slide out, finish.
	public void toggle() {
		// A cleared handler means the sequence has finished or been released, so late messages
		// change nothing and step stays where it is.
		if(handler != null) {
			if(step == 0) {
				// Horizontal scale from 1 to -1 mirrors the image about its centre while its
				// height halves, giving a card flip over 200 ms.
				ScaleAnimation s = new ScaleAnimation(1.0f,-1.0f,1.0f,0.5f,resultImage1.getRect().width() / 2, resultImage1.getRect().height() / 2);
				s.setDuration(200);
				resultImage1.startAnimation(s);
				s = new ScaleAnimation(1.0f,-1.0f,1.0f,0.5f,resultImage2.getRect().width() / 2, resultImage2.getRect().height() / 2);
				s.setDuration(200);
				resultImage2.startAnimation(s);

				if(handler != null) {
					handler.sendEmptyMessageDelayed(1, 200);
				}
			} else if(step == 1) {
				AnimationSet set1 = new AnimationSet(true);
				AnimationSet set2 = new AnimationSet(true);
				// Undoes the flip: width goes from -1 back to 1 and height from 0.5 back to 1,
				// with a slight fade to 0.8 alpha.
				ScaleAnimation s = new ScaleAnimation(-1.0f,1.0f,0.5f,1.0f,resultImage1.getRect().width() / 2, resultImage1.getRect().height() / 2);
				s.setDuration(200);
				set1.addAnimation(s);
				s = new ScaleAnimation(-1.0f,1.0f,0.5f,1.0f,resultImage2.getRect().width() / 2, resultImage2.getRect().height() / 2);
				s.setDuration(200);
				set2.addAnimation(s);
				AlphaAnimation a = new AlphaAnimation(1.0f,0.8f);
				a.setDuration(200);
				set1.addAnimation(a);
				set2.addAnimation(a);
				resultImage1.startAnimation(set1);
				resultImage2.startAnimation(set2);
				
				if(handler != null) {
					handler.sendEmptyMessageDelayed(1, 200);
				}
			} else if(step == 3) {
				finish();
			} else if(step == 2) {
				AnimationSet set1 = new AnimationSet(true);
				AnimationSet set2 = new AnimationSet(true);
				AlphaAnimation a = new AlphaAnimation(0.8f,0.0f);
				a.setDuration(200);
				set1.addAnimation(a);
				set2.addAnimation(a);
				// The two copies slide apart while fading from 0.8 to 0: the first moves left by
				// 1.2 times its width, the second right by its width plus 1.2.
				TranslateAnimation t = new TranslateAnimation(0, -(int)(resultImage1.getRect().width() * 1.2), 0, 0);
				set1.addAnimation(t);
				t = new TranslateAnimation(0, (int)(resultImage2.getRect().width() + 1.2), 0, 0);
				set2.addAnimation(t);
				resultImage1.startAnimation(set1);
				resultImage2.startAnimation(set2);
				if(handler != null) {
					handler.sendEmptyMessageDelayed(1, 100);
				}
			}
			// Incremented after every stage, including 3, so any later toggle matches no branch.
			step++;
		}
	}
	public void finish() {
		if(handler != null) {
			handler = null;
		}
		if(listener != null) {
			listener.onComplete("huntresult");
		}
		// finish only detaches; the images stay alive until release recycles them.
		ResourceUtil.removeAllChildren(this);
		ResourceUtil.removeFromParent(this);
	}
	public void release() {
		if(handler != null) {
			handler =  null;
		}
		ResourceUtil.recycleViewTree(this);
		ResourceUtil.removeFromParent(this);
		if(listener != null) {
			listener = null;
		}
		if(resultImage1 != null) {
			resultImage1.release();
			resultImage1 = null;
		}
		if(resultImage2 != null) {
			resultImage2.release();
			resultImage2 = null;
		}
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		int vis = getVisibility();
		// Consumes touches while visible, so input does not reach the views beneath the result.
		if(vis == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}
}
