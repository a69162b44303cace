/*
 * Started on a new thread by HuntView.onStart; it only reposts BgmPlayTask onto the view's handler
 * thread.
 */
package jp.co.bellatix.hunt;

class BgmStartTask implements Runnable {
    final HuntView owner;

    BgmStartTask(HuntView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.handler.post(new BgmPlayTask(this));
    }
}
