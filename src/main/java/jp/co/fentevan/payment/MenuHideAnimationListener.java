/*
 * End listener tied to a ReadyStateTask. When the animation ends it calls showPendingView with
 * true, unlike VisibilityAnimationListener, which passes its stored flag.
 */
package jp.co.fentevan.payment;

import android.view.animation.Animation;

/**
 * Ends the fade-in started by ReadyStateTask: shows the held view with a fade-out.
 */
class MenuHideAnimationListener extends BaseAnimationListener {
    final ReadyStateTask task;

    MenuHideAnimationListener(final ReadyStateTask task, final RootViewController controller) {
        super(controller);
        this.task = task;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        controller.showPendingView(true);
    }
}
