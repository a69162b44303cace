/*
 * Animation listener bound to one slot of owner.charViews; when the animation ends, it sets that
 * slot's view to GONE.
 */
package jp.co.fentevan.payment;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides character slot index once its $BSOUT slide-out has ended.
 */
class IndexedViewHideListener implements Animation.AnimationListener {
    final ScriptEventView owner;
    private final int index;

    IndexedViewHideListener(final ScriptEventView owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The slot may have been emptied before the animation ended, and the null check skips it
        // then. The index is not range-checked, so it must lie inside charViews.
        if (owner.charViews[index] != null) {
            owner.charViews[index].setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
