/*
 * Handler that passes message 1 from its queue to playNextPhase() on the MissionEffectView it
 * holds, so each posted delay advances the effect by one phase.
 */
package com.valvirio.effect.overlay;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

public class MissionHandler extends Handler {
    final MissionEffectView owner;

    static {
	APKExpansionFilesDownloaderActivitya.init();
    }

    public MissionHandler(MissionEffectView view) {
	owner = view;
    }

    @Override
    public void handleMessage(Message msg) {
	if (msg.what == 1) {
	    owner.playNextPhase();
	}
    }
}
