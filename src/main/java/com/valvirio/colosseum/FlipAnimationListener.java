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
        // Moves to the next phase, then asks the handler to move the animation on.
        this.owner.phase = this.owner.phase + 1;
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
