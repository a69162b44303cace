/*
 * Handles the positive button of a createDialog dialog. It calls onDialogDismiss on the callback
 * when one is set, then clears purchaseInProgress so the next createDialog call shows a dialog
 * again.
 */
package jp.co.bellatix.billing;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final InAppBilling owner;
    private final DialogCallback callback;

    PositiveClickListener(InAppBilling owner, DialogCallback callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(this.callback != null) {
            this.callback.onDialogDismiss(dialog);
        }

        this.owner.purchaseInProgress = false;
    }
}
