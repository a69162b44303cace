/*
 * Listener for card view events, called on the card view's handler with the same events as
 * CardEventCallback.
 */
package jp.co.bellatix.card.view;

import com.valvirio.card.ui.Card;

public interface CardEventListener {
	public void onReady();
	public void onSelect(Card _card);
	public void onSelectChanged(Card _card, boolean _isStart, boolean _isEnd);
	public void onStart();
	public void onComplete();
}
