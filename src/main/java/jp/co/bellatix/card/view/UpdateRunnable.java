/*
 * Queued on the card surface; when run, it hands the captured list to the renderer's updateCards,
 * which only toggles existing states.
 */
package jp.co.bellatix.card.view;

import java.util.ArrayList;

class UpdateRunnable implements Runnable {
	final CardSurfaceView surface;
	private final ArrayList cards;

	UpdateRunnable(final CardSurfaceView surface, final ArrayList cards) {
		this.surface = surface;
		this.cards = cards;
	}

	@Override
	public void run() {
		((CardRenderer) surface.getGLRenderer()).updateCards(cards);
	}
}
