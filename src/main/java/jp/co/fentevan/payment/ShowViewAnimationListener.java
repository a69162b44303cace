/*
 * End listener that calls controller.replaceCurrentView(false), passing false where
 * ShowAnimationListener passes true to reuseView.
 */
package jp.co.fentevan.payment;

import android.view.animation.Animation;

/**
 * Ends the fade-in of onViewClosed: replaces the current view and fades the overlay out.
 */
class ShowViewAnimationListener extends BaseAnimationListener {
    ShowViewAnimationListener(final RootViewController controller) {
        super(controller);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        controller.replaceCurrentView(false);
    }
}
