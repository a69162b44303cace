/*
 * Runs on the card view's handler and passes completion on to its listener, if one is set.
 */
package jp.co.bellatix.card.view;

class CompleteNotifier implements Runnable {
	final CompletePoster outer;
	
	CompleteNotifier(final CompletePoster outer) { 
		this.outer = outer;
	}
	
	@Override
	public void run() {
		if (outer.outer.cardView.listener != null)
			outer.outer.cardView.listener.onComplete();
	}
}
