/*
 * Handles the response of purchaseProduct after handleApiResult accepts it, using the hunt
 * maintenance text (code 2). A result of 1 adds amount to the stored balance. For a premium
 * purchase, any other result or a cancelled request resets PremiumFlag to 0. The listener is
 * called only when handleApiResult succeeds, or on cancel.
 */
package com.valvirio.config.dialog;

import android.content.DialogInterface;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.SaveDataManager;

/**
 * プレミアム購入結果ハンドラ
 */
class PremiumPurchaseCallback implements HuntListener {

	private final int amount;
	private final boolean premium; 
	private final HuntListener callback;
	private final int type;
	private final String productId;
	
	PremiumPurchaseCallback(int amount, boolean premium, HuntListener listener, int type, String productId) {
		this.amount = amount;
		this.premium = premium;
		this.callback = listener;
		this.type = type;
		this.productId = productId;
	}

	@Override
	public void onSelected(GameConnection conn) {
		//APIの結果がエラーの時にダイアログを表示する
		DialogInterface.OnClickListener source = new PremiumPurchaseClickListener(this, type, amount, productId, premium, callback);
		boolean isSuccess = PurchaseDialogs.handleApiResult(conn.responseData, 2, source);
		if(isSuccess) {
			boolean isError = true;
			if( conn.responseData != null ) {
				Object result = conn.responseData.get("result");
				if( result != null && Integer.parseInt( result.toString() ) == 1 ) {
					isError = false;
					// If no PortalBridge is reachable, getPointBalance gives -1, but setPoints
					// then finds no bridge either, so nothing is written.
					PurchaseDialogs.setPoints( PurchaseDialogs.getPointBalance() + this.amount );
				}
			}
			if( premium && isError ) {
				SaveDataManager.getInstance().setIntVariable( "PremiumFlag", 0 );
			}
			if( callback != null ) {
				callback.onSelected( conn );
			}
		}
	}

	@Override
	public void onCancelled(GameConnection conn) {
		if(premium) {
			SaveDataManager.getInstance().setIntVariable("PremiumFlag", 0);
		}
		if( callback != null ) {
			callback.onCancelled( conn );
		}
	}
}
