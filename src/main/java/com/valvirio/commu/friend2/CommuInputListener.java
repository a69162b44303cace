/*
 * Receives the result of the message or trade input modal for the mailbox. Text that TextFilter
 * flags gets an OK warning instead of being sent. Otherwise a reply goes to the selected item's
 * from_guid, and a trade request with attachments goes to submitTrade with the current tab and
 * item.
 */
package com.valvirio.commu.friend2;

import android.view.View;

import com.valvirio.battle.Material;
import com.valvirio.card.ui.Card;
import com.valvirio.commu.friend.TradeRequestCallbacks;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.TextFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class CommuInputListener implements TradeRequestCallbacks {
	final MailboxView owner;

	CommuInputListener(MailboxView owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel() {
		owner.infoBox.layoutText();
	}

	@Override
	public void onSend(View v,String subject, String message) {
		boolean isnGword = TextFilter.isFilteredWord(message);
		if (isnGword == true) {
			ModalView modal = ModalView.showOk(LocalizedStrings.get("input_ngtext"));
			owner.addView(modal);
		}else {
			owner.sendMessage((String) owner.selectedItem.get("from_guid"),
					subject, message);
		}

	}

	@Override
	public void onRequest(View v,String subject, String message) {

	}

	@Override
	public void onRequestWithCards(View v,String subject, String message, ArrayList cards) {
		boolean isnGword = TextFilter.isFilteredWord(message);

		if (isnGword == true) {
			// Before the warning, each attached map goes to Material.addMaterial when its material
			// value is non-null, and otherwise to Card.add when its card value is non-null;
			// CommuResponseHandler does the same when a trade request is cancelled.
			for (Iterator it=cards.iterator();it.hasNext();){
				HashMap<String,Object>item=(HashMap<String,Object>)it.next();
				if(item.get("material")!=null){
					Material material = (Material) item.get("material");
					Material.addMaterial(material);
				}else if(item.get("card")!=null){
					Card card = (Card) item.get("card");
					Card.add(card);
				}
			}
			ModalView modal = ModalView.showOk(LocalizedStrings.get("input_ngtext"));
			owner.addView(modal);

		}else {
		owner.submitTrade(owner.tabType, owner.itemCount, subject, message, cards);
		}

	}

	@Override
	public void onSendWithCards(View v, String subject, String body, ArrayList pieces) {

	}

}
