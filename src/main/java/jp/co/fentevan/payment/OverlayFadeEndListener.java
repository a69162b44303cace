/*
 * Animation listener that sets owner.whiteOverlay to GONE when its animation ends, so the overlay
 * stops covering the screen and takes no layout space.
 */
package jp.co.fentevan.payment;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the white overlay once its $SC2FADEOUT fade or the last flash of $SC2FLASH has ended.
 */
class OverlayFadeEndListener implements Animation.AnimationListener {
    final ScriptEventView owner;

    OverlayFadeEndListener(final ScriptEventView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.whiteOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
