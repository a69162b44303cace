/*
 * Runnable posted by CardDeckView.onViewShown. It applies the auto deck for the current type,
 * reloads the list and the deck frames, starts request 8 and clears transitioning.
 */
package com.valvirio.card.ui;

import com.valvirio.battle.SaveDataManager;

import java.util.HashMap;

class DeckRefreshTask implements Runnable {
	final CardDeckView view;
    private final CardDeckView host;

    DeckRefreshTask(CardDeckView owner, CardDeckView cardView) {
	this.view = owner;
        this.host = cardView;
    }

	@Override
	public void run() {
		HashMap map = view.deckType != 1 ? view.params : null;
		Card.applyAutoDeck(view.deckType, map);
		if(view.cardArray != null)
			view.cardArray.reloadCards();
		host.updateDeckFrames();
		SaveDataManager.getInstance().startShopRequest(8);
		view.transitioning = false;
	}
	
}
