/*
 * When its animation ends, moves the renderer's card sprite to the result centre and starts a
 * repeating vertical bob.
 */
package com.valvirio.card.ui;

import jp.co.bellatix.gl.AnimationListener;
import jp.co.bellatix.gl.GLAnimation;
import jp.co.bellatix.gl.TranslateSprite;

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
		// Snapping to resultCenter first makes the bob start from the same point whatever the
		// previous animation left.
		this.host.cardSprite.setPositionInt((int)this.host.resultCenter.x, (int)this.host.resultCenter.y);
		// The offset is a twenty-fourth of the sprite's height: a sprite 240 high shifts by -10 on
		// y over 2000 ms, with repeat count -1 and repeat mode 2.
		TranslateSprite sprite = new TranslateSprite(0.0F, 0.0F, 0.0F, -(this.host.cardSprite.getBoundsRect().height() / 24));

		sprite.setDuration(2000L);
		sprite.setRepeatCount(-1.0F);
		sprite.setRepeatMode(2);

		this.host.cardSprite.startAnimation(sprite);
	}
}
