/*
 * Runs on the card view's handler and tells the listener that setup is finished, if a listener is
 * set.
 */
package jp.co.bellatix.card.view;

class ReadyNotifier implements Runnable {
	final ReadyPoster outer;

	ReadyNotifier(final ReadyPoster outer) { 
		this.outer = outer;
	}
	
	@Override
	public void run() {
		if (outer.outer.cardView.listener != null)
			outer.outer.cardView.listener.onReady();
	}
}
