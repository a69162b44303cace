/*
 * Routes message code 1 to MainAreaView.hide once the area-name display has run; other codes are
 * ignored, and loading the class runs APKExpansionFilesDownloaderActivityInit.init().
 */
package com.valvirio.effect.overlay;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityInit;

public class MainAreaHandler extends Handler{

	final MainAreaView owner;

	static {
		APKExpansionFilesDownloaderActivityInit.init();
	}

	public MainAreaHandler(MainAreaView parent) {
		this.owner = parent;
	}

	@Override
	public void handleMessage(Message msg) {

		if(msg.what == 1) {
			owner.hide();
		}

	}
}
