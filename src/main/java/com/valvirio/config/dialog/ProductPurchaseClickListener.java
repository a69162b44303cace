/*
 * Click handler that repeats requestProductPurchase for the stored product id and listener with
 * showHelp true, which creates a new ProductPurchaseCallback for the retry.
 */
package com.valvirio.config.dialog;

import android.content.DialogInterface;

import com.valvirio.battle.HuntListener;

class ProductPurchaseClickListener implements DialogInterface.OnClickListener {
	final ProductPurchaseCallback owner;
	private final String productId;
	private final HuntListener callback;
	
	ProductPurchaseClickListener(ProductPurchaseCallback owner, String productId, HuntListener callback) {
		this.owner = owner;
		this.productId = productId;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PurchaseDialogs.requestProductPurchase(this.productId, this.callback, true);
	}
}
