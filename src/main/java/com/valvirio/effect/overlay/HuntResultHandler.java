/*
 * Routes message code 1 to HuntResultView.toggle, advancing the result animation one stage; other
 * codes are ignored, and loading the class runs APKExpansionFilesDownloaderActivityInit.init().
 */
package com.valvirio.effect.overlay;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityInit;

public class HuntResultHandler extends Handler{

	final HuntResultView owner;

	static {
		APKExpansionFilesDownloaderActivityInit.init();
	}
	
	public HuntResultHandler(HuntResultView parent) {
		this.owner = parent;
	}
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 1) {
			owner.toggle();
		}
	}
}
