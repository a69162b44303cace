/*
 * End listener that stores the caller's animated flag and passes it to controller.showPendingView,
 * unlike MenuHideAnimationListener, which always passes true.
 */
package jp.co.fentevan.payment;

import android.view.animation.Animation;

/**
 * Ends the fade-in of onViewVisibilityChanged: shows the pending view.
 */
class VisibilityAnimationListener extends BaseAnimationListener {
    private final boolean animated;

    VisibilityAnimationListener(final RootViewController controller, final boolean animated) {
        super(controller);
        this.animated = animated;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        controller.showPendingView(animated);
    }
}
