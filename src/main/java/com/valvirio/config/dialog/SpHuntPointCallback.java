/*
 * Handles the point-status response before a hunt purchase. It stores a nonzero balance and looks
 * up product_type 4 when premium, or 3 otherwise. It compares that product's portal_point with the
 * balance to show either a Yes/No confirmation, whose SpHuntUseDelegate makes the purchase, or the
 * shortage modal. Unready data or a missing product shows an OK error view with 508, and a
 * cancelled request shows one with 509.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.view.ViewGroup;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;

import java.util.ArrayList;
import java.util.HashMap;

class SpHuntPointCallback implements HuntListener {
	private final boolean premium;
	private final ViewGroup container;
	private final Context context;
	private final int point;
	private final HuntListener callback;
	
	SpHuntPointCallback(boolean premium, ViewGroup container, Context context, int point, HuntListener listener) {
		this.premium = premium;
		this.container = container;
		this.context = context;
		this.point = point;
		this.callback = listener;
	}

	@Override
	public void onSelected(GameConnection conn) {
		boolean isError = true;
		if( conn != null && conn.isDataReady() && conn.responseData != null ) {
			HashMap product;
			int productId = !premium ? 3 : 4;
			int totalPoint = Integer.parseInt( conn.responseData.get( "portal_point" ).toString() );
			product = PurchaseDialogs.findProduct( (ArrayList) conn.responseData.get( "price" ), productId );
			if( totalPoint != 0 ) {
				PurchaseDialogs.setPoints( totalPoint );
			}
			if( product != null ) {
				int requirePoint = Integer.parseInt( product.get( "portal_point" ).toString() );
				// Equal counts as enough: a balance of 100 against a cost of 100 shows the
				// confirmation, while a cost of 101 shows the shortage modal.
				if( requirePoint <= totalPoint ) {
					PurchaseDialogs.clearModalDepth();
					ModalView view = ModalView.showYesNo( String.format( LocalizedStrings.get( "android_use_point_sphunt" ), requirePoint ) );
					// The caller's point goes in as sphuntId and becomes purchaseProduct's hunt
					// id, while requirePoint becomes the amount.
					view.setModalViewDelegate( new SpHuntUseDelegate(this, premium, point, requirePoint, product, callback) );
					container.addView( view );
					isError = false;
				} else {
					PurchaseDialogs.showModalMessage( context, container, LocalizedStrings.get( "android_short_of_point_sphunt" ) );
					isError = false;
				}
			}
		}
		if( isError ) {
			PurchaseDialogs.clearModalDepth();
			ModalView view = ModalView.showOk( String.format( LocalizedStrings.get( "android_sphunt_start_error" ), 508 ) );
			view.setModalViewDelegate( new SpHuntErrorDelegate(this) );
			container.addView( view );
		}
	}

	@Override
	public void onCancelled(GameConnection conn) {
		PurchaseDialogs.clearModalDepth();
		ModalView confirmView = ModalView.showOk(String.format( LocalizedStrings.get("android_sphunt_start_error"), 509 ) );
		confirmView.setModalViewDelegate( new SpHuntErrorDelegate(this) );
		container.addView( confirmView );
	}
}
