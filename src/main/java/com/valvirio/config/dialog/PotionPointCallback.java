/*
 * Handles the point-status response for a potion purchase. It records the returned balance and
 * looks up the product with product_type 2 in the price list. It then shows either a Yes/No
 * confirmation, whose PotionUseDelegate makes the purchase, or a shortage message. Unready data, a
 * missing product or a cancelled request shows an OK error view instead.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.view.ViewGroup;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;

import java.util.ArrayList;
import java.util.HashMap;

class PotionPointCallback implements HuntListener {
	private final ViewGroup container;
	private final Context context;
	private final HuntListener callback;
	
	PotionPointCallback(ViewGroup container, Context context, HuntListener listener) {
		this.container = container;
		this.context = context;
		this.callback = listener;
	}

	@Override
	public void onSelected(GameConnection conn) {
		boolean isError = true;
		if( conn != null && conn.isDataReady() && conn.responseData != null ) {
			int portalPoint = Integer.parseInt( conn.responseData.get( "portal_point" ).toString() );
			HashMap product = PurchaseDialogs.findProduct((ArrayList) conn.responseData.get("price"), 2);
			// A zero balance is not written, so the stored balance keeps its previous value.
			if(portalPoint != 0) {
				PurchaseDialogs.setPoints(portalPoint);
			}
			if(product != null) {
				int requirePoint = Integer.parseInt(product.get("portal_point" ).toString());
				// Equal counts as enough: with 100 points, a cost of 100 shows the confirmation
				// and a cost of 101 shows the shortage message.
				if( requirePoint <= portalPoint ) {
					PurchaseDialogs.clearModalDepth();
					ModalView view = ModalView.showYesNo(String.format(LocalizedStrings.get("android_use_point_potion"), requirePoint));
					view.setModalViewDelegate(new PotionUseDelegate(this, product, portalPoint, requirePoint, callback));
					container.addView(view);
				} else {
					PurchaseDialogs.showModalMessage(context, container, LocalizedStrings.get("android_short_of_point_potion"));
				}
				isError = false;
			}
		}
		if( isError ) {
			PurchaseDialogs.clearModalDepth();
			// The format argument is 506 here and 507 in onCancelled, so the two failure paths
			// show different numbers.
			ModalView view = ModalView.showOk(String.format( LocalizedStrings.get("android_buy_potion_error"), 506 ) );
			view.setModalViewDelegate(new PotionErrorDelegate(this));
			container.addView(view);
		}
	}

	@Override
	public void onCancelled(GameConnection conn) {
		PurchaseDialogs.clearModalDepth();
		ModalView view = ModalView.showOk(String.format( LocalizedStrings.get("android_buy_potion_error"), 507 ) );
		view.setModalViewDelegate(new PotionErrorDelegate(this));
		container.addView(view);
	}
}
