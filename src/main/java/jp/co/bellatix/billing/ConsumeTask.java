/*
 * Runs on a worker thread to consume one purchase with the billing service. It then posts the
 * outcome through the handler passed in at construction, so the listener callbacks run on that
 * handler's thread. Any service response, zero or not, goes through VerifyResultCallback, and any
 * exception goes through VerifyErrorCallback.
 */
package jp.co.bellatix.billing;

import android.os.Handler;

import jp.co.bellatix.view.GlUtils;

import org.json.JSONObject;

class ConsumeTask implements Runnable {
    final InAppBilling owner;
    private final String purchaseData;
    private final String packageName;
    private final Handler handler;
    private final PurchaseListener listener;
    private final String signature;

    ConsumeTask(InAppBilling owner, String purchaseData, String packageName, Handler handler, PurchaseListener listener, String signature) {
        super();
        this.owner = owner;
        this.purchaseData = purchaseData;
        this.packageName = packageName;
        this.handler = handler;
        this.listener = listener;
        this.signature = signature;
    }

    @Override
    public void run() {
        try {
            // The purchase token is read from the purchase JSON, so a malformed payload or one
            // without purchaseToken throws and takes the error path.
            String purchaseToken = new JSONObject(this.purchaseData).getString("purchaseToken");
            // Uses the owner's shared service field, so if the binding has dropped, the field is
            // null and the call throws into the catch block.
            int response = this.owner.service.consumePurchase(InAppBilling.apiVersion, this.packageName, purchaseToken);
            // Frees the operation slot claimed by verifyPurchase before the result is posted, so
            // the listener can start a new operation from inside its callback.
            this.owner.clearPendingSku();
            this.handler.post(new VerifyResultCallback(this, response, this.listener, this.signature, this.purchaseData));
        }
        catch(Exception e) {
            GlUtils.logVerboseWith("IAB", new StringBuilder("errcode:10 ").append(e.getMessage()).toString());
            this.handler.post(new VerifyErrorCallback(this, this.listener, this.signature, this.purchaseData));
        }
    }
}
