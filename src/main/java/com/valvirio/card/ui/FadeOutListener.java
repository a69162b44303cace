/*
 * Animation listener for the combine renderer that acts only on repeats.
 */
package com.valvirio.card.ui;

import jp.co.bellatix.gl.AnimationListener;
import jp.co.bellatix.gl.GLAnimation;

class FadeOutListener implements AnimationListener {
	
	final CardCombineEffectRenderer host;
	
	FadeOutListener(CardCombineEffectRenderer host) {
		this.host = host;
	}

	@Override
	public void onAnimationStart(GLAnimation animation) {
	}

	@Override
	public void onAnimationRepeat(GLAnimation animation) {
		// Every repeat sets the duration to 1000 ms, so later cycles last one second whatever the
		// first cycle's length.
		animation.setDuration(1000L);
	}

	@Override
	public void onAnimationEnd(GLAnimation animation) {
	}
}
