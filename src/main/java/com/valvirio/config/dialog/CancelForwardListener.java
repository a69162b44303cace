/*
 * Click handler that passes the click to an optional wrapped listener and then cancels the dialog;
 * with a null wrapped listener it only cancels.
 */
package com.valvirio.config.dialog;

import android.content.DialogInterface;

class CancelForwardListener implements DialogInterface.OnClickListener {
	private final DialogInterface.OnClickListener listener;
	
	CancelForwardListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(this.listener != null) {
			this.listener.onClick(dialog, which);
		}
		dialog.cancel();
	}
}
