/*
 * Handles a product purchase response, checking it through handleApiResult with the general
 * maintenance text (code 1). On success, any portal_point value becomes the new balance before the
 * listener gets the connection. The click listener it builds repeats the request with showHelp
 * true, and a cancelled request is only forwarded.
 */
package com.valvirio.config.dialog;

import android.content.DialogInterface;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;

class ProductPurchaseCallback implements HuntListener {
	private final HuntListener callback;
	private final String productId;

	ProductPurchaseCallback(HuntListener listener, String productId) {
		this.callback = listener;
		this.productId = productId;
	}

	@Override
	public void onSelected(GameConnection conn) {
		DialogInterface.OnClickListener listener = new ProductPurchaseClickListener(this, productId, callback);
		boolean isSuccess = PurchaseDialogs.handleApiResult(conn.responseData, 1, listener);
		if(isSuccess) {
			if(conn.responseData != null) {
				Object obj = conn.responseData.get("portal_point");
				if(obj != null) {
					PurchaseDialogs.setPoints( Integer.parseInt(obj.toString()) );
				}
			}
			if(callback != null) {
				callback.onSelected( conn );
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
