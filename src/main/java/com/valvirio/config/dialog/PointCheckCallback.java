/*
 * Handles the point-status response by checking the API result through
 * PurchaseDialogs.handleApiResult. On success it stores a non-negative portal_point value and
 * passes the connection to the wrapped listener. When the update-recommend dialog appears instead,
 * its No button uses PointCheckClickListener to ask for the points again with a forced refresh.
 */
package com.valvirio.config.dialog;

import android.content.DialogInterface;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;

//ポイント取得応答ハンドラ
class PointCheckCallback implements HuntListener {
	private final int productType;
	private final HuntListener callback;
	
	PointCheckCallback(int productType, HuntListener listener) {
		this.productType = productType;
		this.callback = listener;
	}
	
	@Override
	public void onSelected(GameConnection conn) {
		// A null responseData shows nothing and calls neither method of the wrapped listener.
		if( conn.responseData != null ) {
			DialogInterface.OnClickListener clickListener = new PointCheckClickListener( this, callback, productType );
			boolean isSuccess = PurchaseDialogs.handleApiResult( conn.responseData, productType, clickListener );
			if( isSuccess ) {
				Object possibilityTotalValue = conn.responseData.get("portal_point");
				if( possibilityTotalValue != null ) {
					int totalValue = Integer.parseInt(possibilityTotalValue.toString());
					if(totalValue >= 0) {
						PurchaseDialogs.setPoints( totalValue );
					}
				}
				if( callback != null ) {
					callback.onSelected( conn );
				}
			}
		}
	}

	@Override
	public void onCancelled( GameConnection conn ) {
		if( callback != null ) {
			callback.onCancelled( conn );
		}
	}
}
