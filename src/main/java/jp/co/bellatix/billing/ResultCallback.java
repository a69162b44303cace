/*
 * Delivers the entry map from QueryPurchasesTask to onQueried on the handler's thread. It calls
 * the listener without a null check, so the listener must be non-null.
 */
package jp.co.bellatix.billing;

import java.util.LinkedHashMap;

class ResultCallback implements Runnable {
    final QueryPurchasesTask owner;
    private final PurchaseListener listener;
    private final LinkedHashMap details;

    ResultCallback(QueryPurchasesTask owner, PurchaseListener listener, LinkedHashMap details) {
        super();
        this.owner = owner;
        this.listener = listener;
        this.details = details;
    }

    @Override
    public void run() {
        this.listener.onQueried(this.details);
    }
}
