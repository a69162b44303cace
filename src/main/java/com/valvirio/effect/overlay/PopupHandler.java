/*
 * Android Handler bound to the looper of the thread that creates it; message code 1 calls its
 * NumberPopupView's notifyDone(), which reports the popup's completion.
 */
package com.valvirio.effect.overlay;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderBootstrap;

public class PopupHandler extends Handler
{
	static {
		APKExpansionFilesDownloaderBootstrap.ensureLoaded();
	}

    public PopupHandler(NumberPopupView numberpopupview)
    {
        owner = numberpopupview;
    }

    @Override
    public void handleMessage(Message message)
    {
        if(message.what == 1)
            owner.notifyDone();
    }

    final NumberPopupView owner;
}
