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
		// A short-lived thread posts to the handler, so the renderer thread never calls the
		// listener directly.
		new Thread(new ReadyPoster(this)).start();
	}
	
	@Override
	public void onSelect(Card card) {
		new Thread(new SelectPoster(this, card)).start();
	}
	
	@Override
	public void onSelectChanged(Card card, boolean isStart, boolean isEnd) {
		new Thread(new SelectChangedPoster(this, card, isStart, isEnd)).start();
	}

	@Override
	public void onStart() {
		new Thread(new StartPoster(this)).start();
	}
	
	@Override
	public void onComplete() {
		new Thread(new CompletePoster(this)).start();
	}
}
