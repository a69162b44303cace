/*
 * Applies the potion purchase result. When result is 1, it stores points minus cost as the new
 * balance: 120 and 50 give 70, and setPoints clamps a negative difference to 0. It then always
 * forwards the connection to the optional listener, even when result is not 1.
 */
package com.valvirio.config.dialog;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;

class PotionPurchaseCallback implements HuntListener {
	final PotionUseDelegate owner;
	private final int points;
	private final int cost;
	private final HuntListener callback;
	
	PotionPurchaseCallback(PotionUseDelegate owner, int points, int cost, HuntListener callback) {
		this.owner = owner;
		this.points = points;
		this.cost = cost;
		this.callback = callback;
	}

	@Override
	public void onSelected(GameConnection conn) {
		if( conn.responseData != null ) {
			Object result = conn.responseData.get( "result" );
			if( result != null && Integer.parseInt( result.toString() ) == 1 ) {
				PurchaseDialogs.setPoints( points - cost );
			}
		}
		if( callback != null ) { 
			callback.onSelected( conn );
		}
	}

	@Override
	public void onCancelled(GameConnection conn) {
		if( callback != null ) {
			callback.onCancelled( conn );
		}
	}
}
