/*
 * Tap handler for the SP hunt check's error modal. Tapping it only releases the modal, and no
 * other state changes.
 */
package com.valvirio.config.dialog;

import android.view.View;

/**
 * Error modal shown when the SP hunt point check failed or was cancelled. Closing it only ends the modal.
 */
class SpHuntErrorDelegate implements ViewListener {
	final SpHuntPointCallback owner;

	SpHuntErrorDelegate(SpHuntPointCallback owner) {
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
