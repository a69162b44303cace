package com.valvirio.config.dialog;

import android.view.View;

/**
 * Error modal shown when the potion point check was cancelled (error 507). Closing it only ends the modal.
 */
class PotionCancelErrorDelegate implements ViewListener {
	final PotionPointCallback owner;

	PotionCancelErrorDelegate(PotionPointCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onViewShown(View view) {
		//NOP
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
