/*
 * Click handler that only dismisses the dialog; the stored controller is not called, so nothing in
 * the activity changes.
 */
package jp.co.fentevan.payment;

import android.content.DialogInterface;

/**
 * NO of the exit prompt: closes the prompt and the game goes on.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    final RootViewController controller;

    DismissDialogListener(final RootViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
