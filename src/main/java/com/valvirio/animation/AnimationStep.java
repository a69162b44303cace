/*
 * Holds one animation on one view, an optional delay, and a link to the step after it. When delay
 * is zero or more, schedule posts a StepStarter to the handler; when delay is negative, it starts
 * the animation at once. When the animation ends, finish calls the callback and schedules the next
 * step, so the steps run one after another. Only a step with no successor reports onAnimationEnd.
 */
package com.valvirio.animation;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

public class AnimationStep implements Animation.AnimationListener{

	public AnimationCallback callback;

	/**
	 * Binds to the Looper of the thread that builds the step, so delayed starts run on that
	 * thread.
	 */
	public Handler handler = new Handler();
	public Animation animation = null;
	public long delay = 0;
	public View target = null;

	private AnimationStep next = null;

	public static AnimationStep create(View target, Animation animation, long delay, AnimationStep lastStep){
		AnimationStep step = new AnimationStep();
		step.target = target;
		step.delay = delay;
		step.animation = animation;

		if(lastStep != null)
			lastStep.next = step;

		return step;
	}

	public void schedule(){

		if(delay >= 0)
			handler.postDelayed(new StepStarter(this),delay);
		else{
			if(target == null || animation == null){
				this.finish();
			}else{
				animation.setAnimationListener(this);
				target.startAnimation(animation);
			}
		}
	}

	public void finish(){
		if(callback != null){
			if(next != null)
				callback.onStepStart(animation, next);
			else
				callback.onAnimationEnd(animation);
		}
		if(next != null)
			next.schedule();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation){

	}

	@Override
	public void onAnimationStart(Animation animation){

	}

}
