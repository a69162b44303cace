/*
 * Plays a list of AnimationStep objects on one view as a linked chain and can replay it. addStep
 * links each new step to the one before it. start and runNext schedule only the first step, and
 * each step then schedules the one after it. The chain gets onAnimationEnd only from the last
 * step, and index counts down the replays left.
 */
package com.valvirio.animation;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;

public class AnimationChain implements AnimationCallback{

	private ArrayList steps = new ArrayList();
	private View view = null;
	// remaining repeats of the chain
	private int index = 0;
	private int repeatCount = 0;

	public AnimationChain(){}

	public AnimationChain(View target){
		view = target;
	}

	public void start(){
		if(view == null || steps.size() <= 0)
			return;

		AnimationStep step = (AnimationStep) steps.get(0);
		if(step == null)
			return;

		// The countdown reloads on every start. With repeatCount 2, index goes 2, 1, 0 and the
		// chain plays three times in all.
		index = repeatCount;
		step.schedule();
	}

	public void setRepeatCount(int count){
		repeatCount = count;
	}

	// -1 repeats endlessly, otherwise the chain restarts until no repeats remain
	@Override
	public void onAnimationEnd(Animation animation){
		if(repeatCount == -1)
			runNext();
		else if(index > 0){
			runNext();
			index--;
		}
	}

	public void addStep(Animation animation, long delay){
		AnimationStep lastStep = null;
		int index = steps.size();
		if(index > 0)
			lastStep = (AnimationStep)steps.get(index-1);
		// view is set only by the one-argument constructor; without it, no step is added.
		if(view != null){
			AnimationStep step = AnimationStep.create(view,
					animation, delay, lastStep);
			if(step != null){
				step.callback = this;
				steps.add(step);
			}
		}
	}

	@Override
	public void onStepStart(Animation animation, AnimationStep next){}

	public void runNext(){
		if(view == null || steps.size() <= 0)
			return;

		AnimationStep step = (AnimationStep) steps.get(0);
		if(step == null)
			return;

		step.schedule();
	}
}
