/*
 * Handles the negative button of a createDialog dialog. It calls onDialogCancel on the callback
 * when one is set, then clears purchaseInProgress so createDialog can show another dialog.
 */
package jp.co.bellatix.billing;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final InAppBilling owner;
    private final DialogCallback callback;

    NegativeClickListener(InAppBilling owner, DialogCallback callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(this.callback != null) {
            this.callback.onDialogCancel(dialog);
        }

        this.owner.purchaseInProgress = false;
    }
}
