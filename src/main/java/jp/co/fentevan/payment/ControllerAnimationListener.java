/*
 * An animation listener that calls onTransitionHidden on its RootViewController when the animation
 * ends. The same controller is also passed to the BaseAnimationListener constructor.
 */
package jp.co.fentevan.payment;

import android.view.animation.Animation;

class ControllerAnimationListener extends BaseAnimationListener {
    final RootViewController controller;

    ControllerAnimationListener(final RootViewController controller) {
        super(controller);
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        controller.onTransitionHidden();
    }
}
