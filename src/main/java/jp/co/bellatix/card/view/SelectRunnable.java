/*
 * Queued on the card surface; when run, it asks the renderer to move its content to the captured
 * card, passing the touch flag along.
 */
package jp.co.bellatix.card.view;

import com.valvirio.card.ui.Card;

class SelectRunnable implements Runnable {
	final CardSurfaceView surface;
	private final Card card;
	private final boolean isTouched;

	SelectRunnable(
			final CardSurfaceView surface,
			final Card card,
			final boolean isTouched) { 
		this.surface = surface;
		this.card = card;
		this.isTouched = isTouched;
	}
	
	@Override
	public void run() {
		((CardRenderer) surface.getGLRenderer()).moveToCard(card, isTouched);
	}
}
