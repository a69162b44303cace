/*
 * Captures the selected card and posts a SelectNotifier carrying it to the card view's handler.
 */
package jp.co.bellatix.card.view;

import com.valvirio.card.ui.Card;

class SelectPoster implements Runnable {
	final CardViewListener outer;
	private final Card card;

	SelectPoster(final CardViewListener outer, final Card card) {
		this.outer = outer;
		this.card = card;
	}

	@Override
	public void run() {
		outer.cardView.handler.post(new SelectNotifier(this, card));
	}
}
