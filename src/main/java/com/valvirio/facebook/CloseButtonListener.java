/*
 * Closes the login dialog on tap, telling its listener about the cancel before dismissing it.
 */
package com.valvirio.facebook;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {
	final FacebookLoginDialog dialog;

	CloseButtonListener(FacebookLoginDialog dialog) {
		this.dialog = dialog;
	}

	@Override
    public void onClick(View view) {
        this.dialog.listener.onCancel();
        this.dialog.dismiss();
    }
}
