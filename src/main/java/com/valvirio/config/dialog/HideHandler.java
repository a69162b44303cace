/*
 * Handler that, on a message whose what is 1, starts the owning InfoView's text animation with a
 * 1500 ms hidden wait before the fade-in; other messages are ignored.
 */
package com.valvirio.config.dialog;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityHelper;

public class HideHandler extends Handler {
	final InfoView owner;

	public HideHandler(InfoView owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			owner.setAnimation(1500);
		}
	}

	static {
		APKExpansionFilesDownloaderActivityHelper.init();
	}
}
