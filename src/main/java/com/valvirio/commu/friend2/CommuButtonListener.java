/*
 * Dispatches shown dialog views on their Integer tag. Tags 102 and 104 to 107 reset the mailbox to
 * page zero and redraw the current tab. Tag 103 does the same after opening a follow-up dialog
 * tagged 301, whose text is the selected item's Base64-decoded name followed by friend_modal1. Tag
 * 301 opens the input modal when the MessageTicket save variable is zero or more, and otherwise
 * adds an OK warning.
 */
package com.valvirio.commu.friend2;

import android.util.Base64;
import android.view.View;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.ViewListener;

import java.util.HashMap;

class CommuButtonListener implements ViewListener {
	final MailboxView owner;

	CommuButtonListener(MailboxView owner) {
		this.owner = owner;
	}

	@Override
	public void onViewShown(View view) {
		int tag = (Integer) view.getTag();
		switch (tag) {
		case 102:
		case 104:
		case 105:
		case 106:
		case 107:
			owner.pageOffset = 0;
			owner.refreshTab(owner.tabType);
			break;

		case 103:
			String msgtext = String
					.format("%s%s",
							new String(Base64.decode(
									(String) owner.selectedItem.get("name"),
									Base64.DEFAULT)),
							LocalizedStrings.get("friend_modal1"));

			HashMap<String, String> openData = new HashMap<String, String>();
			openData.put("text", msgtext);
			openData.put("tag", String
					.format("%d", 301));
			owner.showDialog(openData);

			owner.pageOffset = 0;
			owner.refreshTab(owner.tabType);

			break;

		case 301:
			if (SaveDataManager.getInstance().getIntVariable("MessageTicket") >= 0) {

				owner.openInputModal(owner.tabType, owner.itemCount);

			} else {

				ModalView msgModal = ModalView.showOk(LocalizedStrings
						.get("warning_message"));
				owner.addView(msgModal);
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onViewHidden(View view) {

	}

	@Override
	public void onViewTapped(View view) {
		// Clearing dataChanged lets CommuClickListener handle list and status taps again.
		owner.dataChanged = false;
	}

}
