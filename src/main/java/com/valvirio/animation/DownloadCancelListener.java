package com.valvirio.animation;

import android.content.DialogInterface;

import jp.co.fentevan.payment.RootViewController;

/**
 * Cancelling the progress dialog is passed on to RootViewController.cancelDownload.
 */
class DownloadCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        RootViewController.cancelDownload();
    }
}
