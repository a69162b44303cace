/*
 * Posts a StartNotifier to the card view's handler.
 */
package jp.co.bellatix.card.view;

class StartPoster implements Runnable {
	final CardViewListener outer;

	StartPoster(final CardViewListener outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.cardView.handler.post(new StartNotifier(this));
	}
}
