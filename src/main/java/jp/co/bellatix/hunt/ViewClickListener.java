/*
 * Listens to the hunt result screen's views. Showing a view queues a reset of the battle view when
 * there is one, and taps and hides do nothing.
 */
package jp.co.bellatix.hunt;

import android.view.View;

import com.valvirio.config.dialog.ViewListener;

class ViewClickListener implements ViewListener {
    final HuntResultScreen screen;

    ViewClickListener(HuntResultScreen screen) {
        this.screen = screen;
    }

    @Override // com.valvirio.config.dialog.ViewListener
    public void onViewTapped(View s) {
    }

    @Override // com.valvirio.config.dialog.ViewListener
    public void onViewShown(View s) {
        // While battleView is null, showing a view has no effect.
        if (this.screen.battleView != null) {
            this.screen.battleView.queueReset();
        }
    }

    @Override // com.valvirio.config.dialog.ViewListener
    public void onViewHidden(View s) {
    }
}
