/*
 * The worker-thread body of queryPurchaseItemListAsync, which runs queryDetails on the entry map
 * and posts listener callbacks to the handler's thread. A result of 0 posts a SuccessCallback, an
 * exception posts an ErrorCallback, and any other code posts nothing extra.
 */
package jp.co.bellatix.billing;

import android.app.Activity;
import android.os.Handler;

import java.util.LinkedHashMap;

class QueryPurchasesTask implements Runnable {
    final InAppBilling owner;
    private final Activity activity;
    private final LinkedHashMap map;
    private final Handler handler;
    private final PurchaseListener listener;

    QueryPurchasesTask(InAppBilling owner, Activity activity, LinkedHashMap map, Handler handler, PurchaseListener listener) {
        super();
        this.owner = owner;
        this.activity = activity;
        this.map = map;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            int code = InAppBilling.access$100(this.owner, this.activity, this.map);
            if(code == 0) {
                this.handler.post(new SuccessCallback(this, this.listener, code));
            }
        }
        catch(Exception e) {
            String message = e.getMessage();
            this.handler.post(new ErrorCallback(this, this.listener, message));
        }

        // Runs on every path, so the slot is always freed and ResultCallback always delivers the
        // map, which may have been pruned, even after an error.
        this.owner.clearPendingSku();
        this.handler.post(new ResultCallback(this, this.listener, this.map));
    }
}
