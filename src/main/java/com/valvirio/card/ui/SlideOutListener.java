/*
 * When its slide-out animation ends, starts the card sprite's repeating vertical bob with the same
 * offset, 2000 ms duration, repeat count -1 and repeat mode 2 as ResetPositionListener.
 */
package com.valvirio.card.ui;

import jp.co.bellatix.gl.AnimationListener;
import jp.co.bellatix.gl.GLAnimation;
import jp.co.bellatix.gl.TranslateSprite;

class SlideOutListener implements AnimationListener {
	
	final CardCombineEffectRenderer host;
	
	SlideOutListener(CardCombineEffectRenderer host) {
		this.host = host;
	}

	@Override
	public void onAnimationStart(GLAnimation animation1) {
	}

	@Override
	public void onAnimationRepeat(GLAnimation animation1) {
	}

	@Override
	public void onAnimationEnd(GLAnimation animation1) {
		// The sprite is not repositioned first, so the bob starts from the slide's end point.
		TranslateSprite animation2 = new TranslateSprite(0.0F, 0.0F, 0.0F, -(this.host.cardSprite.getBoundsRect().height() / 24));

		animation2.setDuration(2000L);
		animation2.setRepeatCount(-1.0F);
		animation2.setRepeatMode(2);

		this.host.cardSprite.startAnimation(animation2);
	}
}
