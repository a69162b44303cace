/*
 * Started on a new thread by HuntView.onEvent; it only posts a PaymentNotifyTask carrying the same
 * event name to the view's handler.
 */
package jp.co.bellatix.hunt;

class PaymentTask implements Runnable {
    final HuntView owner;
    private final String eventName;

    PaymentTask(HuntView owner, String eventName) {
        super();
        this.owner = owner;
        this.eventName = eventName;
    }

    @Override
    public void run() {
        this.owner.handler.post(new PaymentNotifyTask(this, this.eventName));
    }
}
