/*
 * End listener that calls controller.onTransitionDone(); ViewAnimationListener attaches it to the
 * overlay fade-out that follows a view swap.
 */
package jp.co.fentevan.payment;

import android.view.animation.Animation;

/**
 * Ends the fade-out that follows a view replacement.
 */
class SwitchViewAnimationListener extends BaseAnimationListener {
    SwitchViewAnimationListener(final RootViewController controller) {
        super(controller);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        controller.onTransitionDone();
    }
}
