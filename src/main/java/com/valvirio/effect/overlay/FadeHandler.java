/*
 * Delivers the delayed completion message of a FadeView on the handler's thread. Message code 1
 * calls the view's onFadeInComplete, and any other code is ignored.
 */
package com.valvirio.effect.overlay;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityHelper;

public class FadeHandler extends Handler {

    static { APKExpansionFilesDownloaderActivityHelper.ensureInitialized(); }

	final FadeView view;

	public FadeHandler(FadeView _view) {
		this.view = _view;
	}

	@Override
    public void handleMessage(Message msg)
	{
		// callback when complete
		if(msg.what == 1)
		{
			view.onFadeInComplete();
		}
	}


}
