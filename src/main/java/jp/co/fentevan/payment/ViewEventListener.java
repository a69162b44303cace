/*
 * Callbacks a hosted screen uses to report its lifecycle and to ask for transitions. The boolean
 * on close, visibility and focus changes says whether the transition animates.
 */
package jp.co.fentevan.payment;

import com.valvirio.animation.BaseLayout;

/**
 * Screen events that RootViewController handles for the views it hosts.
 */
public interface ViewEventListener {
    void onViewShown(BaseLayout view);

    void onViewHidden(BaseLayout view);

    void onViewDestroyed(BaseLayout view);

    void onViewClosed(BaseLayout view, boolean animated);

    void onViewVisibilityChanged(BaseLayout view, boolean animated);

    void onViewFocusChanged(BaseLayout view, boolean animated);

    boolean isInteractive();
}
