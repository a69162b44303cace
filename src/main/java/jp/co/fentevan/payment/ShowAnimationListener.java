/*
 * End listener that calls controller.reuseView(true); start and repeat callbacks stay empty from
 * BaseAnimationListener.
 */
package jp.co.fentevan.payment;

import android.view.animation.Animation;

/**
 * Ends the fade-in of onViewFocusChanged: brings back the previous view and fades the overlay out.
 */
class ShowAnimationListener extends BaseAnimationListener {
    ShowAnimationListener(final RootViewController controller) {
        super(controller);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        controller.reuseView(true);
    }
}
