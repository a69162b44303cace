package jp.co.bellatix.card.view;

import com.valvirio.card.ui.Card;
import com.valvirio.card.ui.CardSceneManager;

/**
 * Turns renderer callbacks into listener calls that run on the CardView handler's thread.
 */
class CardViewListener implements CardEventCallback {
	final CardView cardView;

	CardViewListener(final CardView cardView) {
		this.cardView = cardView;
	}

	@Override
	public void onReady() {
		// The card already assigned is re-queued before listeners hear that the view is ready.
		if (CardSceneManager.getInstance().getAssignedCard() != null)
			cardView.updateCard(CardSceneManager.getInstance().getAssignedCard(), false);
		// Each poster only posts to the handler, in event order, so the renderer thread never
		// calls the listener directly.
		new ReadyPoster(this).run();
	}
	
	@Override
	public void onSelect(Card card) {
		new SelectPoster(this, card).run();
	}
	
	@Override
	public void onSelectChanged(Card card, boolean isStart, boolean isEnd) {
		new SelectChangedPoster(this, card, isStart, isEnd).run();
	}

	@Override
	public void onStart() {
		new StartPoster(this).run();
	}
	
	@Override
	public void onComplete() {
		new CompletePoster(this).run();
	}
}
