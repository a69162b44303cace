/*
 * After the evolve request, once the connection reports its data ready, copies cardData's current
 * placeNum into the owner's combinePlaceNum; a cancel does nothing.
 */
package com.valvirio.card.ui;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;

class CardCombineSelectListener implements HuntListener
{
	final CardCombineView owner;
	
	CardCombineSelectListener(CardCombineView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onSelected(GameConnection connection)
	{
		if (connection.isDataReady())
		{
			owner.combinePlaceNum = owner.cardData.placeNum;
		}
	}
	
	@Override
	public void onCancelled(GameConnection connection)
	{
	}
}
