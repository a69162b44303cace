/*
 * Posts a CompleteNotifier to the card view's handler, so the listener is never called directly.
 */
package jp.co.bellatix.card.view;

class CompletePoster implements Runnable {
	final CardViewListener outer;

	CompletePoster(final CardViewListener outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.cardView.handler.post(new CompleteNotifier(this));
	}
}
