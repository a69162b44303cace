/*
 * Modal delegate for the potion confirmation. When the view reports it was shown, it sends the
 * purchase for the product's product_id with a PotionPurchaseCallback carrying the balance and
 * cost. When the view is tapped, it lowers the modal depth. productMap must contain product_id, or
 * the toString call throws.
 */
package com.valvirio.config.dialog;

import android.view.View;

import com.valvirio.battle.HuntListener;

import java.util.HashMap;

class PotionUseDelegate implements ViewListener {
	final PotionPointCallback owner;
	private final HashMap productMap;
	private final int points;
	private final int cost;
	private final HuntListener callback;
	
	PotionUseDelegate(PotionPointCallback owner, HashMap productMap, int point, int cost, HuntListener callback) {
		this.owner = owner;
		this.productMap = productMap;
		this.points = point;
		this.cost = cost;
		this.callback = callback;
	}

	@Override
	public void onViewShown(View view) {
		PurchaseDialogs.requestProductPurchase(productMap.get("product_id").toString(), new PotionPurchaseCallback(this, points, cost, callback) );
	}

	@Override
	public void onViewHidden(View view) {
		//NOP
	}

	@Override
	public void onViewTapped(View view) {
		PurchaseDialogs.releaseModal();
	}
}
