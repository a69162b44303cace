/*
 * Tap handler for the potion check's error modal. Tapping it only releases the modal, and nothing
 * else is done.
 */
package com.valvirio.config.dialog;

import android.view.View;

/**
 * Error modal shown when the potion point check failed or was cancelled (errors 506, 507). Closing it only ends the modal.
 */
class PotionErrorDelegate implements ViewListener {
	final PotionPointCallback owner;

	PotionErrorDelegate(PotionPointCallback owner) {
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
		// Every tap ends the modal, and no state of the owner callback is touched.
		PurchaseDialogs.releaseModal();
	}
}
