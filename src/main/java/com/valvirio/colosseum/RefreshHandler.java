/*
 * Handler for a ColosseumResultView: a message with what 1 calls advanceAnimation, and any other
 * message is ignored; the static block calls initialize once when the class is loaded.
 */
package com.valvirio.colosseum;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

public class RefreshHandler extends Handler {
	final ColosseumResultView owner;

	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}
	
	public RefreshHandler(final ColosseumResultView owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void dispatchMessage(Message message)	{
		if (message.what == 1) {
			this.owner.advanceAnimation();
		}
	}
}
