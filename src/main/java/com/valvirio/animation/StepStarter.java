/*
 * Runs on a step's handler once its delay passes. It starts the animation with the step as
 * listener, or finishes the step at once when the view or animation is missing.
 */
package com.valvirio.animation;

class StepStarter implements Runnable{

	final AnimationStep step;
	StepStarter(AnimationStep animationStep) {
		step = animationStep;
	}

	@Override
	public void run(){
		if(this.step.target == null || this.step.animation == null){
			 this.step.finish();
		 }else{
			 this.step.animation.setAnimationListener(this.step);
			 this.step.target.startAnimation(this.step.animation);
		 }
	}
}
