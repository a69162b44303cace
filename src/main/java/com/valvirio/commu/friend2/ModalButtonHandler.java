/*
 * Acts on the present box's message views by their Integer tag. Tag 102 chains into a message
 * tagged 301, and tag 301 opens the select dialog.
 */
package com.valvirio.commu.friend2;

import android.util.Base64;
import android.view.View;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.ViewListener;

import java.util.HashMap;

class ModalButtonHandler implements ViewListener {
	final PresentBoxView outer;

	ModalButtonHandler(PresentBoxView outer) {
		this.outer = outer;
	}

	public void onViewShown(View sender) {
		switch (((Integer) sender.getTag()).intValue()) {
		case 102: {
			// Presents of type 0 stop here. Other types show the from_name decoded from Base64
			// with default flags and the platform charset, followed by present_modal1.
			if (Integer.parseInt((String) outer.currentPresent.get("type")) != 0) {
				String z = String.format("%s%s", new String(Base64.decode((String) outer.currentPresent
						.get("from_name"), 0)), LocalizedStrings.get("present_modal1"));
				HashMap<String, String> e = new HashMap<String, String>();
				e.put("text", z);
				e.put("tag", String.format("%d", 301));
				outer.showMessage(e);
			}
		}
			break;
		case 301: {
			// Zero tickets still pass this check; only a negative MessageTicket count shows the
			// warning.
			if (SaveDataManager.getInstance().getIntVariable("MessageTicket") >= 0) {
				outer.showSelectDialog(outer.mode, outer.count);
			} else {
				ModalView h = ModalView.showOk(LocalizedStrings.get("warning_message"));
				outer.addView((View) h);
			}
		}
			break;
		}
	}

	public void onViewHidden(View sender) {
	}

	public void onViewTapped(View sender) {
	}
}
