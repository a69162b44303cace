/*
 * Lets code off the UI thread start a deferred step: run() only calls controller.postToHandler(),
 * so the work runs wherever that method sends it.
 */
package jp.co.fentevan.payment;

/**
 * Worker-thread start of the deferred fade-in: hands it to the activity's handler.
 */
class AnimationStartRunnable implements Runnable {
    final RootViewController controller;

    AnimationStartRunnable(final RootViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.postToHandler();
    }
}
