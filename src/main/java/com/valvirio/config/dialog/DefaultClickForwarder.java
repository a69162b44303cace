/*
 * Forwards each click to PurchaseDialogs.storeOpenListener, which is read when the click happens
 * rather than when this object is built.
 */
package com.valvirio.config.dialog;

import android.content.DialogInterface;

class DefaultClickForwarder implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		PurchaseDialogs.storeOpenListener.onClick(dialog, which);
	}
}
