/*
 * Routes message code 1 back to the owning AreaNameView, which dismisses itself; other codes are
 * ignored, and loading the class runs APKExpansionFilesDownloaderActivityInit.init().
 */
package com.valvirio.effect.overlay;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityInit;

public class AreaNameHandler extends Handler{

	final AreaNameView owner;

	static {
		APKExpansionFilesDownloaderActivityInit.init();
	}
	
	public AreaNameHandler(AreaNameView parent) {
		this.owner = parent;
	}
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 1) {
			owner.dismiss();
		}
	}
}
