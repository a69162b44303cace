/*
 * Closes a CardStatusView from its back button. The view is taken out of its parent if it has one,
 * then closeListener, when set, gets onClose.
 */
package com.valvirio.card.ui;

import android.view.View;
import android.view.ViewGroup;

import com.valvirio.config.dialog.ButtonDelegate;

class CardStatusBackListener implements ButtonDelegate {

	final CardStatusView owner;

	CardStatusBackListener(CardStatusView owner) {
		this.owner = owner;
	}

	@Override
	public void onTouched(View view) {
		if (owner.backButton == view) {
			ViewGroup parent = (ViewGroup) owner.getParent();

			// 親が居なくなっていたら何もしない
			if (parent != null) {
				// If the parent is attached to a window, this removal runs onDetachedFromWindow
				// and so release, before onClose is sent.
				parent.removeView(owner);
			}

			// 閉じたことを通知する
			if (owner.closeListener != null) {
				owner.closeListener.onClose();
			}
		}

	}

}
