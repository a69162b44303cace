/*
 * Modal delegate for the hunt confirmation. When the view reports it was shown, it sets
 * PremiumFlag to 1 for a premium purchase. It then calls purchaseProduct with the stored hunt id,
 * point cost, the product's product_id and the premium choice, with byPoint false. A tap only
 * lowers the modal depth, and productMap must hold product_id or toString throws.
 */
package com.valvirio.config.dialog;

import android.view.View;

import com.valvirio.battle.HuntListener;
import com.valvirio.battle.SaveDataManager;

import java.util.HashMap;

class SpHuntUseDelegate implements ViewListener {
	final SpHuntPointCallback owner;
	private final boolean premium;
	private final int sphuntId;
	private final int points;
	private final HashMap productMap;
	private final HuntListener callback;
	
	SpHuntUseDelegate(SpHuntPointCallback owner, boolean premium, int sphuntId, int points, HashMap productMap, HuntListener huntListener) {
		this.owner = owner;
		this.premium = premium;
		this.sphuntId = sphuntId;
		this.points = points;
		this.productMap = productMap;
		this.callback = huntListener;
	}

	@Override
	public void onViewHidden(View view) {
		//NOP
	}

	@Override
	public void onViewShown(View view) {
		if( this.premium ) {
			SaveDataManager.getInstance().setIntVariable( "PremiumFlag", 1 );
		}
		PurchaseDialogs.purchaseProduct( this.sphuntId, this.points, productMap.get( "product_id" ).toString(), this.premium, this.callback );
	}

	@Override
	public void onViewTapped(View view) {
		PurchaseDialogs.releaseModal();
	}
}
