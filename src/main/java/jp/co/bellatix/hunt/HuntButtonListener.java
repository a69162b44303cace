/*
 * Handles touches on the hunt result screen's buttons; only the back button does anything.
 */
package jp.co.bellatix.hunt;

import android.view.View;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.a.a.hunt.HuntView;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.SoundManager;

import jp.co.fentevan.payment.RootViewController;

class HuntButtonListener implements ButtonDelegate {
    final HuntResultScreen screen;

    HuntButtonListener(HuntResultScreen screen) {
        this.screen = screen;
    }

    @Override // com.valvirio.config.dialog.ButtonDelegate
    public void onTouched(View s) {
        if (this.screen.backButton == s) {
            // If the unlinked card count is at or under friendMax, the main view opens. Over it,
            // for example 101 cards with friendMax 100, the hunt view opens instead, marked as
            // coming from the hunt result, and sounds resume.
            if (SaveDataManager.getInstance().getUnlinkedCards().size() <= SaveDataManager.getInstance().friendMax) {
                MainView view = new MainView(this.screen.getContext());
                RootViewController.getInstance().onViewClosed(view, true);
                return;
            }
            HuntView hunt = new HuntView(this.screen.getContext());
            hunt.setFromHuntResult(true);
            RootViewController.getInstance().onViewVisibilityChanged(hunt, true);
            SoundManager.getInstance().resumeAll();
        }
    }
}
