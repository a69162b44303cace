/*
 * Click handler that ignores which button was pressed: it dismisses the dialog and then finishes
 * the controller's activity, the same steps as CancelDialogListener.
 */
package jp.co.fentevan.payment;

import android.content.DialogInterface;

/**
 * Close button of the error dialog: the error stops the game, so the activity finishes.
 */
class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final RootViewController controller;

    ConfirmDialogListener(final RootViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        controller.finish();
    }
}
