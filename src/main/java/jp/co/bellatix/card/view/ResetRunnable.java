/*
 * Queued on the card surface; when run, it resets the renderer with the card list and start index
 * captured here, so the reset runs through the surface's queue.
 */
package jp.co.bellatix.card.view;

import java.util.ArrayList;

class ResetRunnable implements Runnable {
	final CardSurfaceView surface;
	private final ArrayList cards;
	private final int index;
	
	ResetRunnable(
			final CardSurfaceView surface,
			final ArrayList cards,
			final int index) { 
		this.surface = surface;
		this.cards = cards;
		this.index = index;
	}
	
	@Override
	public void run() {
		((CardRenderer) surface.getGLRenderer()).reset(cards, index);
	}
}
