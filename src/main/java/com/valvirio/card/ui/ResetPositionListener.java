package com.valvirio.card.ui;

import jp.co.bellatix.gl.AnimationListener;
import jp.co.bellatix.gl.GLAnimation;
import jp.co.bellatix.gl.TranslateSprite;

/**
 * Snaps the card back to its origin point, then restarts the endless bob animation.
 */
class ResetPositionListener implements AnimationListener {
	
	final CardCombineEffectRenderer host;
	
	ResetPositionListener(CardCombineEffectRenderer host) {
		this.host = host;
	}

	@Override
	public void onAnimationStart(GLAnimation animation) {
	}

	@Override
	public void onAnimationRepeat(GLAnimation animation) {
	}

	@Override
	public void onAnimationEnd(GLAnimation animation) {
		// The position is reset first, so the bob animation starts from the origin and not from
		// where the last animation ended.
		this.host.cardSprite.setPosition((int)this.host.originPoint.x, (int)this.host.originPoint.y);
		TranslateSprite sprite = new TranslateSprite(0.0F, 0.0F, 0.0F, -(this.host.cardSprite.getFrame().height() / 24));

		sprite.setDuration(2000L);
		sprite.setRepeatCount(-1.0F);
		sprite.setRepeatMode(2);

		this.host.cardSprite.runAnimation(sprite);
	}
}
