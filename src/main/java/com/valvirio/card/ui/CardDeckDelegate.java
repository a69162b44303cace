/*
 * Callbacks CardDeckView2 makes when a slot's replace button or card image is touched.
 */
package com.valvirio.card.ui;

public interface CardDeckDelegate {

	/**
	 * カードのスロットが変わった
	 */
	public void onSlotChanged(CardDeckView2 sender, int slotIndex, Card card);
	
	/**
	 * カードが選択された
	 */
	public void onCardSelected(Card card);
}
