/*
 * Posted by QueryPurchasesTask when the item-detail query throws. On the handler's thread it
 * passes APKExpansionFilesDownloaderActivitya.queryErrorCode and the exception message to
 * onResult, and it does nothing when the listener is null.
 */
package jp.co.bellatix.billing;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

class ErrorCallback implements Runnable {
    final QueryPurchasesTask owner;
    private final PurchaseListener listener;
    private final String message;

    ErrorCallback(QueryPurchasesTask owner, PurchaseListener listener, String message) {
        super();
        this.owner = owner;
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        if(this.listener != null) {
            this.listener.onResult(APKExpansionFilesDownloaderActivitya.queryErrorCode, this.message);
        }
    }
}
