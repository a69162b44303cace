/*
 * Runnable wrapper whose run() only calls controller.fadeIn(), so the fade can be posted to a
 * handler and starts on that handler's thread.
 */
package jp.co.fentevan.payment;

/**
 * Runs the overlay fade-in on the activity's handler thread.
 */
class DeferredAnimationRunnable implements Runnable {
    final RootViewController controller;

    DeferredAnimationRunnable(final RootViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.fadeIn();
    }
}
