/*
 * Animation listener whose end callback hands control to
 * RootViewController.onTransitionHiddenReuse; start and repeat stay empty from
 * BaseAnimationListener.
 */
package jp.co.fentevan.payment;

import android.view.animation.Animation;

/**
 * Ends the fade-out of reuseView.
 */
class CloseAnimationListener extends BaseAnimationListener {
    CloseAnimationListener(final RootViewController controller) {
        super(controller);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        controller.onTransitionHiddenReuse();
    }
}
