/*
 * Dialog click handler that detaches owner.movieView from its parent and then calls clearEvent on
 * the owning ScriptEventView, whichever button index was clicked.
 */
package jp.co.fentevan.payment;

import android.content.DialogInterface;

import com.valvirio.animation.ResourceUtil;

/**
 * OK of the movie error dialog: the movie is taken off the screen and the event ends.
 */
class ConfirmClearListener implements DialogInterface.OnClickListener {
    final ScriptEventView owner;

    ConfirmClearListener(final ScriptEventView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ResourceUtil.removeFromParent(owner.movieView);
        owner.clearEvent();
    }
}
