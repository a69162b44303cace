/*
 * PostToHandlerTask posts this Runnable to the screen container to start a screen transition. It
 * records the pending view, pushes the current view onto the history and marks the controller as
 * transitioning. It then disables the current view and starts the fade, attaching
 * MenuHideAnimationListener to it.
 */
package jp.co.fentevan.payment;

import com.valvirio.animation.BaseLayout;

class ReadyStateTask implements Runnable {
    final PostToHandlerTask parent;
    private final BaseLayout event;

    ReadyStateTask(final PostToHandlerTask parent, final BaseLayout event) {
        this.parent = parent;
        this.event = event;
    }

    @Override
    public void run() {
        // イベントを保持し、メニューを無効化してから非表示アニメーションの終了を待つ
        parent.controller.pendingView = event;
        parent.controller.viewHistory.add(parent.controller.currentView);
        parent.controller.transitioning = true;

        parent.controller.currentView.setEnabled(false);
        parent.controller.fadeIn().setAnimationListener(new MenuHideAnimationListener(this, parent.controller));
    }
}
