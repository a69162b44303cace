/*
 * Handles card-picker callbacks for TradeSendView. Only a pick and the final confirmation do
 * anything; opening, closing and updating the deck are ignored.
 */
package com.valvirio.commu.friend;

import java.util.HashMap;

import com.valvirio.card.ui.Card;
import com.valvirio.card.ui.CardArrayView;
import com.valvirio.card.ui.CardSelectDelegate;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

class CardSelectionListener implements CardSelectDelegate {

	final TradeSendView screen;

	CardSelectionListener(TradeSendView screen) {
        this.screen = screen;
 	}
	@Override
	public void onDeckOpened(CardArrayView view) {
	}

	@Override
	public void onDeckClosed(CardArrayView view) {

	}

	@Override
	public void onCardSelected(CardArrayView view, Card card) {
		// Each pick becomes a one-entry map under the key "card", the shape TradeClickHandler
		// later reads back by key. The selector is then closed and the list is redrawn from
		// selectedItems.
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("card", card);
		screen.selectedItems.add(item);
		Card.markUsed(card);
		screen.hideCardSelector();
		screen.populateList(screen.selectedItems);
	}

	@Override
	public void onDeckUpdated(CardArrayView view) {
	}

	@Override
	public void onSelectionConfirmed() {
		// On confirmation this logs under the screen's class name and hides the shared loading
		// layout.
		GlUtils.logInfo(screen.getClass().getSimpleName(),"cardArrayViewDelegate.onGLReady");
		RootViewController.hideLoadingLayout();
	}
}
