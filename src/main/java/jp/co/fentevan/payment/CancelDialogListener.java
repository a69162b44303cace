/*
 * Click handler for the exit prompt that dismisses the dialog first and then calls finish() on the
 * controller, whichever button index is passed.
 */
package jp.co.fentevan.payment;

import android.content.DialogInterface;

/**
 * YES of the exit prompt: finishes the activity.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final RootViewController controller;

    CancelDialogListener(final RootViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        controller.finish();
    }
}
