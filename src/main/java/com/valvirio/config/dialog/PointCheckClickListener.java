/*
 * Retries the point check on click: it calls requestPortalPoints with forceRefresh true, the same
 * product type and the original listener, which builds a fresh PointCheckCallback.
 */
package com.valvirio.config.dialog;

import android.content.DialogInterface;

import com.valvirio.battle.HuntListener;

class PointCheckClickListener implements DialogInterface.OnClickListener {
	final PointCheckCallback owner;
	private final HuntListener callback;
	private final int productType;
	
	PointCheckClickListener(PointCheckCallback owner, HuntListener callback, int productType) {
		this.owner = owner;
		this.callback = callback;
		this.productType = productType;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PurchaseDialogs.requestPortalPoints(this.callback, true, this.productType );
	}
}
