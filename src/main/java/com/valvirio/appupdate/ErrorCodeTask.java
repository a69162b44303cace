/*
 * Posted to show a license error code in an OK modal, with the title view receiving the modal's
 * delegate calls.
 */
package com.valvirio.appupdate;

import com.valvirio.animation.ResourceDownloader;
import com.valvirio.config.dialog.ModalView;

import java.util.HashMap;

/**
 * Posted when the licence check reports an application error: shows the code in a modal, and
 * closing it re-enables the start button.
 */
class ErrorCodeTask implements Runnable {
	final TitleView parent;
	final int code;

	ErrorCodeTask(TitleView parent, int code) {
		this.parent = parent;
		this.code = code;
	}

	@Override
	public void run() {
		// The resource map is loaded again on each run from the title view's context.
		HashMap dict = ResourceDownloader.loadResourceMap(this.parent.getContext());
		// The code is turned into a string to fill the first placeholder of the alert template; if
		// the key is absent, format gets a null template.
		ModalView lm = ModalView.showOk(String.format((String)dict.get("root_view_alert_message"), String.valueOf(this.code)));
		// Setting the title view as delegate routes the modal's close back to it.
		lm.setModalViewDelegate(this.parent);
		this.parent.addView(lm);
	}
}
