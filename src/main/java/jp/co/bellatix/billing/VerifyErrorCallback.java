/*
 * Posted by ConsumeTask when consuming throws, for example on malformed purchase JSON or a null
 * service. On the handler's thread it passes consumeErrorCode to onVerified together with the
 * original signature and purchase data, and it does nothing when the listener is null.
 */
package jp.co.bellatix.billing;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

class VerifyErrorCallback implements Runnable {
    final ConsumeTask owner;
    private final PurchaseListener listener;
    private final String signature;
    private final String data;

    VerifyErrorCallback(ConsumeTask owner, PurchaseListener listener, String signature, String data) {
        super();
        this.owner = owner;
        this.listener = listener;
        this.signature = signature;
        this.data = data;
    }

    @Override
    public void run() {
        if(this.listener != null) {
            this.listener.onVerified(APKExpansionFilesDownloaderActivitya.consumeErrorCode, this.signature, this.data);
        }
    }
}
