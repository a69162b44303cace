/*
 * Android Handler bound to the looper of the thread that creates it; each message with code 1
 * calls its owner's advance(), so each delayed post runs the next animation step.
 */
package com.valvirio.effect.overlay;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderBootstrap;

public class MissionStartHandler extends Handler
{

	static {
		APKExpansionFilesDownloaderBootstrap.ensureLoaded();
	}

    public MissionStartHandler(MissionStartView missionstartview)
    {
        owner = missionstartview;
    }

    @Override
    public void handleMessage(Message message)
    {
        if(message.what == 1)
            owner.advance();
    }

    final MissionStartView owner;
}
