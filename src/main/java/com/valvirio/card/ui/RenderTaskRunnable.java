/*
 * Queued by CardRenderView.postRender; when run, it skips the renderer's combine effect.
 */
package com.valvirio.card.ui;

class RenderTaskRunnable implements Runnable {
	
	final CardRenderView view;
	
	RenderTaskRunnable(CardRenderView view) {
		this.view = view;
	}

	@Override
	public void run() {
		this.view.cardDeck.skipCombineEffect();
	}
}
