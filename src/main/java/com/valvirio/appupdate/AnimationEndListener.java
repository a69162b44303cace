/*
 * Calls the owning SupportCodeView's finishAnimation when an animation ends; start and repeat
 * events are ignored.
 */
package com.valvirio.appupdate;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
	final SupportCodeView owner;
	
	AnimationEndListener(SupportCodeView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		owner.finishAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}
}
