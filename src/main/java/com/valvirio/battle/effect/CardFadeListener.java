/*
 * Finishes the back sprite's part of crossFadeImages: when its fade-in ends, the sprite waits 1500
 * ms, fades out over 300 ms and, with fill-after, stays invisible.
 */
package com.valvirio.battle.effect;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationListener;
import jp.co.bellatix.gl.GLAnimation;

class CardFadeListener implements AnimationListener {
	final BattleCardView card;

	CardFadeListener(BattleCardView card) {
		this.card = card;
	}

	@Override
	public void onAnimationStart(GLAnimation animation) {
	}

	@Override
	public void onAnimationRepeat(GLAnimation animation) {
	}

	@Override
	public void onAnimationEnd(GLAnimation animation) {
		AlphaAnimation2 anime = new AlphaAnimation2(1.0f, 0.0f);
		anime.setStartOffset(1500);
		anime.setDuration(300);
		anime.setFillAfter(true);
		card.backSprite.startAnimation(anime);
	};
}
