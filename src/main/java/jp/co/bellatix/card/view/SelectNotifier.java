/*
 * Runs on the card view's handler and passes the captured card, null when a press missed every
 * card, to the listener if one is set.
 */
package jp.co.bellatix.card.view;

import com.valvirio.card.ui.Card;

class SelectNotifier implements Runnable {
	final SelectPoster outer;
	private final Card card;
	
	SelectNotifier(final SelectPoster outer, final Card card) { 
		this.outer = outer;
		this.card = card;
	}
	
	@Override
	public void run() {
		if (outer.outer.cardView.listener != null)
			outer.outer.cardView.listener.onSelect(card);
	}
}
