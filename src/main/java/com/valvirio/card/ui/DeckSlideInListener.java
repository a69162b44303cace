/*
 * When the list's slide-down ends, sets the list frame's layout to offscreenRect, because with
 * fillAfter false the animation's offset is dropped.
 */
package com.valvirio.card.ui;

import android.view.animation.Animation;

import com.valvirio.animation.ResourceUtil;

class DeckSlideInListener implements Animation.AnimationListener {
	final CardDeckView view;

	DeckSlideInListener(CardDeckView owner) {
		this.view = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.cardListFrame.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(view.offscreenRect));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
