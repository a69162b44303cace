/*
 * End listener that carries the view to swap in and its animated flag until the overlay fade-in
 * has finished.
 */
package jp.co.fentevan.payment;

import android.view.animation.Animation;

import com.valvirio.animation.BaseLayout;

/**
 * Ends the fade-in of setPendingView: swaps in the new view, then fades the overlay out.
 */
class ViewAnimationListener extends BaseAnimationListener {
    private final BaseLayout view;
    private final boolean animated;

    ViewAnimationListener(final RootViewController controller, final BaseLayout view, final boolean animated) {
        super(controller);
        this.view = view;
        this.animated = animated;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        controller.replaceView(view, animated);
        // The swap happens first, then fadeOut() returns the overlay animation. The
        // SwitchViewAnimationListener set on it finishes the transition only when that second fade
        // ends.
        controller.fadeOut().setAnimationListener(new SwitchViewAnimationListener(controller));
    }
}
