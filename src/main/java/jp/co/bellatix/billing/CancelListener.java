package jp.co.bellatix.billing;

import android.content.DialogInterface;

/** Notifies the callback and clears the owner's flag when a dialog is canceled. */
class CancelListener implements DialogInterface.OnCancelListener {
    /**
     * May be null; onCancel then only clears the owner's flag.
     */
    private final DialogCallback callback;
    final InAppBilling owner;

    CancelListener(InAppBilling owner, DialogCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The callback is optional, so the flag is cleared even with no callback registered.
        if (this.callback != null) {
            this.callback.onDialogCancel(dialog);
        }
        // Runs after the callback, so the callback still sees the purchase flag set.
        this.owner.purchaseInProgress = false;
    }
}
