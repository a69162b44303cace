/*
 * Posted by QueryPurchasesTask when queryDetails returns 0. On the handler's thread it passes that
 * code and an empty message to onResult, and it does nothing when the listener is null.
 */
package jp.co.bellatix.billing;

class SuccessCallback implements Runnable {
    final QueryPurchasesTask owner;
    private final PurchaseListener listener;
    private final int code;

    SuccessCallback(QueryPurchasesTask owner, PurchaseListener listener, int code) {
        super();
        this.owner = owner;
        this.listener = listener;
        this.code = code;
    }

    @Override
    public void run() {
        if(this.listener != null) {
            this.listener.onResult(this.code, "");
        }
    }
}
