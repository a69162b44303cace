/*
 * Runs on the card view's handler and tells the listener that a scroll started, if a listener is
 * set.
 */
package jp.co.bellatix.card.view;

class StartNotifier implements Runnable {
	final StartPoster outer;

	StartNotifier(final StartPoster outer) { 
		this.outer = outer;
	}
	
	@Override
	public void run() {
		if (outer.outer.cardView.listener != null)
			outer.outer.cardView.listener.onStart();
	}
}
