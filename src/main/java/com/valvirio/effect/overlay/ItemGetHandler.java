/*
 * Routes message code 1 to ItemGetView.playAnimation, advancing the item-get sequence one step;
 * other codes are ignored, and loading the class runs
 * APKExpansionFilesDownloaderActivityInit.init().
 */
package com.valvirio.effect.overlay;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityInit;

public class ItemGetHandler extends Handler{
	final ItemGetView owner;

	static {
		APKExpansionFilesDownloaderActivityInit.init();
	}
	
	public ItemGetHandler(ItemGetView parent) {
		this.owner = parent;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 1) {
			owner.playAnimation();
		}
	}
}
