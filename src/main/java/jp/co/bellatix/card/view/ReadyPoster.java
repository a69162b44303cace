/*
 * Posts a ReadyNotifier to the card view's handler.
 */
package jp.co.bellatix.card.view;

class ReadyPoster implements Runnable {
	final CardViewListener outer;

	ReadyPoster(final CardViewListener outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.cardView.handler.post(new ReadyNotifier(this));
	}
}
