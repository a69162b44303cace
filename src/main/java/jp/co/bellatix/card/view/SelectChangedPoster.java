/*
 * Captures a selection change and posts a SelectChangedNotifier with the same card and flags to
 * the card view's handler, so the listener runs on the handler's thread.
 */
package jp.co.bellatix.card.view;

import com.valvirio.card.ui.Card;

class SelectChangedPoster implements Runnable {
	final CardViewListener outer;
	private final Card card;
	private final boolean isStart;
	private final boolean isEnd;
	
	SelectChangedPoster(
			final CardViewListener outer,
			final Card card,
			final boolean isStart,
			final boolean isEnd) { 
		this.outer = outer;
		this.card = card;
		this.isStart = isStart;
		this.isEnd = isEnd;
	}
	
	@Override
	public void run() {
		outer.cardView.handler.post(new SelectChangedNotifier(this, card, isStart, isEnd));
	}
}
