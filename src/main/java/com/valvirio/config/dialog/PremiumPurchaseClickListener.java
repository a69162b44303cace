/*
 * Click handler given to handleApiResult for purchase responses. Clicking repeats purchaseProduct
 * with the same hunt id, amount, product id, premium choice and listener, but with byPoint true. A
 * premium retry therefore sets PremiumFlag to 1 again.
 */
package com.valvirio.config.dialog;

import android.content.DialogInterface;

import com.valvirio.battle.HuntListener;

class PremiumPurchaseClickListener implements DialogInterface.OnClickListener {
	final PremiumPurchaseCallback owner;
	private final int type;
	private final int amount;
	private final String productId;
	private final boolean premium;
	private final HuntListener callback;
	
	PremiumPurchaseClickListener(PremiumPurchaseCallback owner, int type, int amount, String productId, boolean premium, HuntListener callback) {
		this.owner = owner;
		this.type = type;
		this.amount = amount;
		this.productId = productId;
		this.premium = premium;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PurchaseDialogs.purchaseProduct( type, amount, productId, premium, true, callback );
	}
}
