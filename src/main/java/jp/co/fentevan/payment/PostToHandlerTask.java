package jp.co.fentevan.payment;

import com.valvirio.animation.BaseLayout;

class PostToHandlerTask implements Runnable {
    final RootViewController controller;
    private final BaseLayout event;

    PostToHandlerTask(final RootViewController controller, final BaseLayout event) {
        this.controller = controller;
        this.event = event;
    }

    @Override
    public void run() {
        // Reposts to the screen container so that the state change runs on that view's thread after any
        // pending work.
        RootViewController.getInstance().getContainer().post(new ReadyStateTask(this, event));
    }
}
