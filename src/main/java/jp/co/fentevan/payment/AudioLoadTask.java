/*
 * A Runnable that logs a message and then has the SoundManager singleton load the sound table for
 * the audio ID given at construction, using RootViewController's application context.
 */
package jp.co.fentevan.payment;

import jp.co.bellatix.view.GlUtils;
import com.valvirio.config.dialog.SoundManager;

class AudioLoadTask implements Runnable {

    private final int audioId;

    AudioLoadTask(int audioId) {
        this.audioId = audioId;
    }

    @Override
    public void run() {
        GlUtils.logInfo("","loadAudioしてる");
        SoundManager.getInstance().loadSoundTable(RootViewController.getAppContext(), audioId);
    }
}
