/*
 * Runs on HuntView's handler thread and passes the scene event name to onTutorialHit on the object
 * returned by ScriptEventView.obtain().
 */
package jp.co.bellatix.hunt;

import jp.co.fentevan.payment.ScriptEventView;

class PaymentNotifyTask implements Runnable {
    final PaymentTask owner;
    private final String eventName;

    PaymentNotifyTask(PaymentTask owner, String eventName) {
        super();
        this.owner = owner;
        this.eventName = eventName;
    }

    @Override
    public void run() {
        ScriptEventView.obtain().onTutorialHit(this.eventName);
    }
}
