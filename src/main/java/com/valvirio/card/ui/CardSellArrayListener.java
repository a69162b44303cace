/*
 * Reacts to the sell modal being shown or hidden, but acts only when the view is the sell screen's
 * selectedView, so events from any other view pass through. Either branch clears selectedView, so
 * the modal acts at most once.
 */
package com.valvirio.card.ui;

import android.view.View;

import com.valvirio.config.dialog.ViewListener;

import com.valvirio.battle.GameConnection;

class CardSellArrayListener	implements ViewListener {

	final CardSellView owner;

	CardSellArrayListener(CardSellView owner) {
		this.owner = owner;
	}


	@Override
	public void onViewHidden(View view) {
		if (owner.selectedView == view) {
			CardSellModal modal = (CardSellModal) view;
			// The modal's own card is unselected in the list before the reference is dropped.
			owner.cardArrayView.setCardSelected(modal.selectedCard, false);
			owner.selectedView = null;
		}
	}

	@Override
	public void onViewShown(View view) {
		if (owner.selectedView == view) {
			// 選択中のカードを売却リクエストとして送信する
			Card.prepareSale(owner.cardArrayView.getSelectArray());
			GameConnection connection = new GameConnection();
			connection.requestCardCompose(owner.cardArrayView.getSelectArray());
			// The state listener is attached before retryOrSave is called, so the connection
			// already carries CardSellStateListener at that point.
			connection.listener = owner.stateListener;
			connection.retryOrSave();
			owner.selectedView = null;
		}

	}

	@Override
	public void onViewTapped(View view) {
	}
}
