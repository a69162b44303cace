/*
 * Drives MainMapView's staged effect. Each delayed message with code 1 calls the view's step,
 * which posts the next message itself, and other codes are ignored.
 */
package com.valvirio.effect.overlay;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityHelper;

public class MainMapHandler extends Handler {

    static { APKExpansionFilesDownloaderActivityHelper.ensureInitialized(); }

	final MainMapView view;

	public MainMapHandler(MainMapView _view) {
		this.view = _view;
	}

	@Override
    public void handleMessage(Message msg) {
		if(msg.what == 1) {
			view.step();
		}
	}


}
