package com.valvirio.colosseum;

import android.view.animation.Animation;

class FlipAnimationListener implements Animation.AnimationListener {
	final ColosseumResultView owner;
	
	FlipAnimationListener(final ColosseumResultView owner)	{
		super();
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
        // Negates phase, for example 2 becomes -2, then asks the handler to move the animation on.
        this.owner.phase = 0 - this.owner.phase;
        this.owner.handler.sendEmptyMessage(1);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// nothing to do
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// nothing to do
	}
}
