package com.valvirio.card.ui;

/**
 * Callbacks from a CardArrayView: selection confirmed, deck updated, a card selected or
 * deselected, and deck opened or closed.
 */
public interface CardSelectDelegate {

	void onSelectionConfirmed();

	void onDeckUpdated(CardArrayView view);

	void onCardSelected(CardArrayView view, Card card);

	void onDeckOpened(CardArrayView view);

	void onDeckClosed(CardArrayView view);
}
