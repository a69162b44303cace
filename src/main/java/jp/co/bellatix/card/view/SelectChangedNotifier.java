/*
 * Runs on the card view's handler and passes the captured card and its start and end flags to the
 * listener, if one is set; values fixed at construction are what it delivers.
 */
package jp.co.bellatix.card.view;

import com.valvirio.card.ui.Card;

class SelectChangedNotifier implements Runnable {
	final SelectChangedPoster outer;
	private final Card card;
	private final boolean isStart;
	private final boolean isEnd;
	
	SelectChangedNotifier(
			final SelectChangedPoster outer,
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
		if (outer.outer.cardView.listener != null)
			outer.outer.cardView.listener.onSelectChanged(card, isStart, isEnd);
	}
}
