/*
 * Delivers ConsumeTask's consume response on the handler's thread. A response of 0 reaches
 * onVerified as 0, and any other response is logged and mapped to verifyErrorCode. In both cases
 * the signature and purchase data are passed along unchanged.
 */
package jp.co.bellatix.billing;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.bellatix.view.GlUtils;

class VerifyResultCallback implements Runnable {
    final ConsumeTask owner;
    private final int resultCode;
    private final PurchaseListener listener;
    private final String signature;
    private final String data;

    VerifyResultCallback(ConsumeTask owner, int resultCode, PurchaseListener listener, String signature, String data) {
        super();
        this.owner = owner;
        this.resultCode = resultCode;
        this.listener = listener;
        this.signature = signature;
        this.data = data;
    }

    @Override
    public void run() {
        // For example, a store response of 8 logs "verifyPurchase : response 8" and reports
        // verifyErrorCode to the listener, not 8.
        if(this.resultCode == 0) {
            if(this.listener != null) {
                this.listener.onVerified(0, this.signature, this.data);
            }
        }
        else {
            GlUtils.logVerboseWith("IAB", new StringBuilder("verifyPurchase : response ").append(this.resultCode).toString());
            if(this.listener != null) {
                this.listener.onVerified(APKExpansionFilesDownloaderActivitya.verifyErrorCode, this.signature, this.data);
            }
        }
    }
}
