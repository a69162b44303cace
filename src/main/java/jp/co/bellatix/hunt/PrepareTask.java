/*
 * Started on a new thread by HuntView.onShot; it only reposts PrepareCheckTask onto the view's
 * handler.
 */
package jp.co.bellatix.hunt;

class PrepareTask implements Runnable {
    final HuntView owner;

    PrepareTask(HuntView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.handler.post(new PrepareCheckTask(this));
    }
}
