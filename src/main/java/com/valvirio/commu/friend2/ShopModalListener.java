/*
 * Handles modal views shown over MainView by their Integer tag: 1 does nothing, 2 refills battle
 * tickets from a potion or opens the potion shop, and the dismiss tag disposes the open shop
 * modal.
 */
package com.valvirio.commu.friend2;

import android.view.View;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.ViewListener;

class ShopModalListener implements ViewListener
{
	final MainView owner;

	ShopModalListener(MainView parent){ owner = parent; }

	@Override
	public void onViewShown(View modalView){
		// The refill target; every tag is unboxed, so a view with no tag throws.
		int maxTicket = APKExpansionFilesDownloaderActivitya.maxBattleTicket;

		if (((Integer)modalView.getTag()) != 1) {
			// tag 2: use a potion to refill the battle tickets
			if(((Integer)modalView.getTag()) == 2){
				// A potion is spent only while tickets are below the maximum; then tickets are set
				// to the maximum, shop request 2 starts, and shop_modal6 shows. A full stock shows
				// shop_modal7 instead, both for 4000.
				if( SaveDataManager.getInstance().getIntVariable("BattlePotion") > 0 ){
					if( maxTicket > SaveDataManager.getInstance().getIntVariable("BattleTicket") ){
						SaveDataManager.getInstance().spendResource("BattlePotion",-1);
						SaveDataManager.getInstance().setIntVariable("BattleTicket", maxTicket);
						SaveDataManager.getInstance().startShopRequest(2);

						owner.addView( ModalView.showWithTimeout(LocalizedStrings.get("shop_modal6"), 4000) );
					}
					else
					{
						owner.addView( ModalView.showWithTimeout(LocalizedStrings.get("shop_modal7"), 4000));
					}
				}
				else 
				{
					// With no potions, a PotionShopView is opened with MainView as its user data
					// delegate.
					PotionShopView bg = PotionShopView.create();
					bg.setUserDataDelegate(owner);
					owner.addView(bg);
				}
				owner.modalMessage = null;
			} else if (((Integer)modalView.getTag()) == APKExpansionFilesDownloaderActivitya.dismissTag && owner.shopModal != null) {
				owner.shopModal.dispose();
				owner.shopModal = null;
			}
		}
	}

	@Override
	public void onViewHidden(View callerView)
	{
		// The test passes only for tag 2.
		if( (Integer)callerView.getTag() != 1 && (Integer)callerView.getTag() == 2 ){
			owner.modalMessage = null;
		}
	}

	@Override
	public void onViewTapped(View modalView)
	{
		// Any tap marks the modal as closed.
		owner.modalOpen = false;
	}
}
