/*
 * Runs on HuntView's handler thread. If the view's effect layout still exists, it plays track
 * "BGM2" and calls startFade; a view whose layout was cleared by release is skipped.
 */
package jp.co.bellatix.hunt;

import com.valvirio.config.dialog.SoundManager;

class BgmPlayTask implements Runnable {
    final BgmStartTask owner;

    BgmPlayTask(BgmStartTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        if(this.owner.owner.mapView != null) {
            SoundManager.getInstance().playBgm("BGM2");
            this.owner.owner.mapView.startFade();
        }
    }
}
