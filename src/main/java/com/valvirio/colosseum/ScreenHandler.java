/*
 * Handler that routes messages for a ColosseumView: what 2 calls updateTimers, what 3 calls
 * playStateAnimation, and any other value, 1 included, does nothing. dispatchMessage is overridden
 * directly, so every message passes only through this check.
 */
package com.valvirio.colosseum;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

public class ScreenHandler extends Handler	{
	final ColosseumView scene;

	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}
	
	public ScreenHandler(final ColosseumView parent)	{
		super();
		this.scene = parent;
	}
	
	@Override
	public void dispatchMessage(Message message)	{
        if (message.what != 1) {
            if (message.what == 2) {
                this.scene.updateTimers();
                return;
            } else if (message.what == 3) {
                this.scene.playStateAnimation();
                return;
            } else {
                return;
            }
		}
	}
}
