/*
 * Forwards the stored point balance to the main view as a "GameCoin" key-value pair when a game
 * request succeeds; a cancelled request changes nothing.
 */
package com.valvirio.commu.friend2;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.config.dialog.PurchaseDialogs;

class CoinBalanceListener implements HuntListener
{
	
	final MainView screen;

	
	CoinBalanceListener(MainView view)
	{
		super();
		screen = view;
	}
	
	
	@Override
	public void onSelected( GameConnection connection )
	{
		screen.onPair( "GameCoin", String.valueOf( PurchaseDialogs.getPointBalance( ) ) );
	}
	
	
	@Override
	public void onCancelled( GameConnection connection )
	{
		// No-op
	}
}
