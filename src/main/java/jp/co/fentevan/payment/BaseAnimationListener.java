/*
 * Holds the RootViewController for subclasses and gives empty start, end and repeat callbacks, so
 * a subclass overrides only onAnimationEnd.
 */
package jp.co.fentevan.payment;

import android.view.animation.Animation;

/**
 * Base of the listeners that end a screen transition; only the end callback does work, in the
 * subclasses.
 */
class BaseAnimationListener implements Animation.AnimationListener {
    final RootViewController controller;

    BaseAnimationListener(final RootViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Empty here: an animation whose listener does not override this ends with no effect.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
