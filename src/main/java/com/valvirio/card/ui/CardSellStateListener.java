/*
 * Handles the outcome of a sell request. On a reply with data ready it empties the selection list,
 * reloads the card list and refreshes the total. A cancelled request leaves the selection and
 * label as they were.
 */
package com.valvirio.card.ui;

import java.util.List;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;

class CardSellStateListener implements HuntListener {
	final CardSellView owner;

	CardSellStateListener(CardSellView owner) {
		this.owner = owner;
	}

	@Override
	public void onSelected(GameConnection remote) {
		// The handling below runs only for an accepted reply.
		if (remote.isDataReady()) {

			List<Card> passiveCards = owner.cardArrayView.getSelectArray();

			// 選択を解除してカード列を読み直す
			if (passiveCards != null) {
				passiveCards.clear();
				owner.cardArrayView.reloadCards();
			}

			owner.refreshSellLabel();
		}
	}

	@Override
	public void onCancelled(GameConnection connection) {
	}
}
