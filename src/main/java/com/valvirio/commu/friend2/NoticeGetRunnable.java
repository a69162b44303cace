package com.valvirio.commu.friend2;

import com.valvirio.config.dialog.LocalizedStrings;

import java.util.HashMap;

/**
 * Shows the get notice with tag 102. ModalButtonHandler follows that tag with a sender message.
 */
class NoticeGetRunnable implements Runnable {
	final GiftResponseListener outer;

	NoticeGetRunnable(GiftResponseListener outer) {
		this.outer = outer;
	}

	public void run() {
		HashMap<String, String> e = new HashMap<String, String>();
		e.put("text", LocalizedStrings.get("notice_get"));
		e.put("tag", String.format("%d", 102));
		outer.view.showMessage(e);
	}
}
