/*
 * Keeps the sell screen's total label in step with the card list. A card pick and a confirmed
 * selection each call CardSellView.refreshSellLabel, while deck open, close and update events are
 * ignored.
 */
package com.valvirio.card.ui;

import jp.co.fentevan.payment.RootViewController;

class CardSellArrayDelegate implements CardSelectDelegate {
	final CardSellView owner;

	CardSellArrayDelegate(CardSellView owner) {
		this.owner = owner;
	}

	@Override
	public void onCardSelected(CardArrayView deck, Card target) {
		owner.refreshSellLabel();
	}

	@Override
	public void onDeckOpened(CardArrayView deck) {

	}

	@Override
	public void onDeckClosed(CardArrayView deck) {

	}

	@Override
	public void onSelectionConfirmed() {
		owner.refreshSellLabel();
	}

	@Override
	public void onDeckUpdated(CardArrayView deck) {

	}
}
