/*
 * Routes message code 1 back to the owning HuntFinishView, which hides itself; other codes are
 * ignored, and loading the class runs APKExpansionFilesDownloaderActivityInit.init().
 */
package com.valvirio.effect.overlay;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityInit;

public class HuntFinishHandler extends Handler{

	final HuntFinishView owner;

	static {
		APKExpansionFilesDownloaderActivityInit.init();
	}
	
	public HuntFinishHandler(HuntFinishView parent) {
		this.owner = parent;
	}
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 1) {
			owner.hide();
		}
	}
}
