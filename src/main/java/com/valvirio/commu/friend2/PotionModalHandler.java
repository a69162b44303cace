/*
 * Acts on the potion shop's confirm dialogs according to their tag. Tag 1 buys a potion through
 * the shop's GameConnection, whose reply arrives in PotionShopView.onSelected. Tag 2 uses a potion
 * to refill BattleTicket, and tag 3 replaces the shop with a StoreView. Any other tag is ignored.
 */
package com.valvirio.commu.friend2;

import android.view.View;
import android.view.ViewGroup;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.fentevan.payment.RootViewController;

class PotionModalHandler implements ViewListener {
	final PotionShopView outer;

	PotionModalHandler(PotionShopView outer) {
		this.outer = outer;
	}

	public void onViewShown(View sender) {
		int currentMax = APKExpansionFilesDownloaderActivitya.battleTicketMax;
		if (((Integer) sender.getTag()).intValue() == 1) {
			// The purchase is refused with shop_modal8 once BattlePotion equals potionLimit.
			if (APKExpansionFilesDownloaderActivitya.potionLimit != SaveDataManager.getInstance().getIntVariable(
					"BattlePotion")) {
			    outer.request.requestPointUse(APKExpansionFilesDownloaderActivitya.potionItemId,
                        outer.price);
                outer.request.retryOrSave();
            } else {
				ModalView h = ModalView.showWithTimeout(LocalizedStrings.get("shop_modal8"), 4000L);
				outer.addView((View) h);
			}
		} else if (((Integer) sender.getTag()).intValue() == 2) {
			// For example, with a maximum of 5 and 3 tickets, the tickets become 5 and
			// BattlePotion is adjusted by -1, the opposite sign to the purchase path in
			// onSelected. At 5 tickets, only shop_modal7 is shown.
			if (currentMax > SaveDataManager.getInstance().getIntVariable("BattleTicket")) {
				SaveDataManager.getInstance().spendResource("BattlePotion", -1);
				SaveDataManager.getInstance().setIntVariable("BattleTicket", currentMax);
				SaveDataManager.getInstance().startShopRequest(2);
				ModalView h = ModalView.showWithTimeout(LocalizedStrings.get("shop_modal6"), 4000L);
				outer.addView((View) h);
			} else {
				ModalView h = ModalView.showWithTimeout(LocalizedStrings.get("shop_modal7"), 4000L);
				outer.addView((View) h);
			}
		} else if (((Integer) sender.getTag()).intValue() != 3) {
		} else {
			StoreView storeView = new StoreView(outer.getContext());
			RootViewController.getInstance().onViewVisibilityChanged(storeView, true);
			// This path does not go through dismiss, so the shop's modalDelegate is not notified.
			if (outer.getParent() instanceof ViewGroup) {
				((ViewGroup) outer.getParent()).removeView(outer);
			}
			outer.release();
		}
	}

	public void onViewHidden(View sender) {
	}

	public void onViewTapped(View sender) {
	}
}
