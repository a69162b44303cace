/*
 * Callbacks from a message-entry dialog for PresentBoxView. A cancel lays out the info text again.
 * A send either sets pendingAction to 1 when the text c is filtered, or requests presents using
 * the current present's from_guid.
 */
package com.valvirio.commu.friend2;

import android.view.View;

import com.valvirio.config.dialog.TextFilter;
import com.valvirio.commu.friend.TradeRequestCallbacks;

import java.util.ArrayList;

class LinkEventHandler implements TradeRequestCallbacks {
	final PresentBoxView outer;

	LinkEventHandler(PresentBoxView outer) {
		this.outer = outer;
	}

	public void onCancel() {
		outer.infoView.layoutText();
	}

	public void onRequest(View sender, String t, String c) {
	}

	public void onRequestWithCards(View sender, String t, String c, ArrayList a) {
	}

	public void onSend(View sender, String t, String c) {
		if (TextFilter.isFilteredWord(c)) {
			outer.pendingAction = 1;
		} else {
			// currentPresent must already be set when a send arrives, because its from_guid is
			// read here.
			outer.requestPresents((String) outer.currentPresent.get("from_guid"), t, c);
		}
	}

	public void onSendWithCards(View sender, String t, String c, ArrayList a) {
	}
}
