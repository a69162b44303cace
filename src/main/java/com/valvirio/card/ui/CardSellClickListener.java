/*
 * Routes taps from the sell screen's buttons by comparing the tapped view with the owner's fields.
 * Back hands a new CardMenuView to RootViewController.onViewClosed. Sell opens one CardSellModal
 * over the current selection.
 */
package com.valvirio.card.ui;

import android.content.Context;
import android.view.View;

import com.valvirio.config.dialog.ButtonDelegate;

import java.util.List;

import jp.co.fentevan.payment.RootViewController;

class CardSellClickListener implements ButtonDelegate {

		final CardSellView owner;

	CardSellClickListener(CardSellView owner) {
		this.owner = owner;
	}

	@Override
	public void onTouched(View v) {
		Context context = owner.getContext();
		if (owner.backButton == v) {
			CardMenuView menuView = new CardMenuView(context);
			RootViewController.getInstance().onViewClosed(menuView, true);

		} else if (owner.sellButton == v) {

			List<Card> selectArray = owner.cardArrayView.getSelectArray();
			int count = selectArray.size();
			// With nothing selected the sell tap does nothing.
			if (0 < count) {

				// 最後の子がまだ CardSellModal である時は再作成しない。
				int lastIndex = owner.getChildCount() - 1;
				View selectChild = owner.getChildAt(lastIndex);
				// The class is compared exactly, so only a CardSellModal that is the topmost child
				// blocks a new one. The modal added below becomes that last child.
				if (!selectChild.getClass().equals(CardSellModal.class)) {

					CardSellModal modal = CardSellModal.create(context, owner.cardArrayView.getSelectArray());
					modal.callback = owner.sellItemListener;
					owner.addView(modal);
					owner.selectedView = modal;
				}

			}
		}
	}
}
