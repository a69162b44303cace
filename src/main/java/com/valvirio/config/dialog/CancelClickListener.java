/*
 * Click handler that only cancels its dialog, which fires that dialog's cancel listener.
 */
package com.valvirio.config.dialog;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	CancelClickListener() {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
