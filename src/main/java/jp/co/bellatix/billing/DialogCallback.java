package jp.co.bellatix.billing;

import android.content.DialogInterface;

/**
 * Receives dialog lifecycle events from billing dialogs.
 */
public interface DialogCallback {
    /**
     * Invoked when a dialog is dismissed.
     */
    void onDialogDismiss(DialogInterface dialog);

    /** Invoked when a dialog is canceled. */
    void onDialogCancel(DialogInterface dialog);
}
