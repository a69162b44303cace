/*
 * When the deck's slide-down ends, moves deckView's layout to hiddenRect so it stays out of view,
 * then enables the card array for picks.
 */
package com.valvirio.card.ui;

import android.view.animation.Animation;

import com.valvirio.animation.ResourceUtil;

class DeckSlideOutListener implements Animation.AnimationListener {
	final CardDeckView view;

	DeckSlideOutListener(CardDeckView owner) {
		this.view = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.deckView.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(view.hiddenRect));
		view.cardArray.setEnabled(true);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
