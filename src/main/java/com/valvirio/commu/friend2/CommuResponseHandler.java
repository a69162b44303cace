/*
 * Handles completed and cancelled network requests for the mailbox by switching on the
 * connection's integer requestType, whose trailing comments name each request. On success, list
 * requests store responseData in listData and redraw the tab, action requests show a result dialog
 * whose tag CommuButtonListener handles, and detail requests reselect the item whose id equals
 * itemCount and update the unread counter from save data. Failures are only logged. Cancellations
 * either tear down the overlay and reload, or hand back attached trade items. Both paths end by
 * clearing dataChanged so that taps are handled again.
 */
package com.valvirio.commu.friend2;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.Material;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

class CommuResponseHandler implements HuntListener {
	final MailboxView owner;

	CommuResponseHandler(MailboxView owner) {
		this.owner = owner;
	}

	@Override
	public void onSelected(GameConnection forConn) {
		// stat is true when the request failed
		boolean stat;
		// The handling branch below runs only when isDataReady() returns true. When it returns
		// false, the failure is just logged by request name.
		if (!forConn.isDataReady()) {
			stat = true;

		} else {
			stat = false;
		}

		// A requestType with no case in this switch, such as 49, does nothing on success beyond
		// clearing dataChanged.
		if (stat != true) {
			int rType = forConn.requestType;
			switch (rType) {
			// List requests replace listData wholesale and redraw at once.
			case 19: // fdr120
				owner.listData = null;
				owner.listData = forConn.responseData;
				owner.refreshTab(owner.tabType);
				break;
			// The list is stored but not redrawn here; case 103 in CommuButtonListener is what
			// resets the page, calls refreshTab and chains the tag-301 dialog.
			case 23: // fdr220
				HashMap<String, String> openData = new HashMap<String, String>();
				openData.put("text", LocalizedStrings.get("notice_allow"));
				openData.put("tag", String.format("%d", 103));
				owner.showDialog(openData);

				owner.listData = null;
				owner.listData = forConn.responseData;
				break;
			case 24: // fdr230
				// Tag 104, like 102, 106 and 107 below, is one of the tags CommuButtonListener
				// answers by returning to page 0 and redrawing the current tab from the listData
				// stored here.
				HashMap<String, String> d230 = new HashMap<String, String>();
				d230.put("text", LocalizedStrings.get("notice_deny"));
				d230.put("tag", String.format("%d", 104));
				owner.showDialog(d230);

				owner.listData = null;
				owner.listData = forConn.responseData;
				break;
			case 27: // fdr260
				HashMap<String, Object> resultMap27 = forConn.responseData;

				// A missing friend_request list throws NullPointerException in the loop, and a
				// non-numeric id makes parseInt throw.
				ArrayList<HashMap<String, String>> mailDatas27 = (ArrayList<HashMap<String, String>>) resultMap27
						.get("friend_request");
				// If several entries share the id, the last one wins; if none match, selectedItem
				// keeps its old value. For itemCount 5 and ids 3 and 5, the second entry is
				// selected.
				for (HashMap<String, String> mailItem : mailDatas27) {
					if (Integer.parseInt(mailItem.get("id")) == owner.itemCount) {
						owner.selectedItem = null;
						owner.selectedItem = mailItem;
					}
				}
				SaveDataManager sdm27 = SaveDataManager.getInstance();
				// The counter text is the FriendNumber save variable followed by a space, so 7
				// shows as "7 ".
				owner.unreadCountLabel.setText(String.format("%d ",
						sdm27.getIntVariable("FriendNumber")));

				// updateItemState runs after the reselection, so it sees the entry from this
				// response when one matched.
				owner.updateItemState(owner.tabType, owner.itemCount);

				break;
			case 37: // mil110
				owner.listData = null;
				owner.listData = forConn.responseData;
				owner.refreshTab(owner.tabType);
				break;
			case 38: // mil210
				// pendingAction is set to 1 here and to 2 for type 50; no other case in this
				// handler writes it.
				owner.pendingAction = 1;

				ModalView msgModal210 = new ModalView(owner.getContext());
				if (forConn.responseData
						.get("result") != null) {
					// parseInt throws NumberFormatException if "result" is not numeric text. A
					// result of 1 shows notice_sent, and any other number shows
					// commuFriend_result3.
					int result = Integer
							.parseInt((String) forConn.responseData
									.get("result"));

					if (result == 1) {
						msgModal210 = ModalView
								.showOk(LocalizedStrings
										.get("notice_sent"));
					} else {
						msgModal210 = ModalView
								.showOk(LocalizedStrings.get("commuFriend_result3"));
					}
				} else {
					 msgModal210 = ModalView
							.showOk(LocalizedStrings.get("commuFriend_result3"));
				}
				owner.addView(msgModal210);
				break;
			case 39: // mil220
				GlUtils.logInfo(MailboxView.TAG,
						String.format("mil220通信成功 %s", forConn.responseData.get("num")));
				HashMap<String, Object> resultMap = forConn.responseData;
				// The same reselection as type 27, but over the mail list and the MessageNumber
				// counter.
				ArrayList<HashMap<String, String>> mailDatas = (ArrayList<HashMap<String, String>>) resultMap
						.get("mail");
				for (HashMap<String, String> mailItem : mailDatas) {
					if (Integer.parseInt(mailItem.get("id")) == owner.itemCount) {
						owner.selectedItem = null;
						owner.selectedItem = mailItem;
					}
				}
				SaveDataManager sdm39 = SaveDataManager.getInstance();
				owner.unreadCountLabel.setText(String.format("%d ",
						sdm39.getIntVariable("MessageNumber")));

				owner.updateItemState(owner.tabType, owner.itemCount);
				break;
			case 40: // mil230
				// The delete notice uses tag 102, which CommuButtonListener handles by returning
				// to page 0 and redrawing.
				HashMap<String, String> d230mil = new HashMap<String, String>();
				d230mil.put("text", LocalizedStrings.get("notice_delete"));
				d230mil.put("tag", String.format("%d", 102));
				owner.showDialog(d230mil);

				owner.listData = null;
				owner.listData = forConn.responseData;
				break;
			case 47: // trd110
				owner.listData = null;
				owner.listData = forConn.responseData;
				owner.refreshTab(owner.tabType);
				break;
			case 48: // trd120
				owner.listData = null;
				owner.listData = forConn.responseData;
				owner.refreshTab(owner.tabType);
				
				break;
			case 50: // trd220
				// parseInt throws if result is missing or not numeric, before pendingAction or
				// listData change.
				int result50 = Integer.parseInt((String) forConn.responseData.get("result"));
				
				owner.pendingAction = 2;
				
				
				owner.listData = null;
				owner.listData = forConn.responseData;
				owner.refreshTab(owner.tabType);
							
				break;
			case 51: // trd230
				HashMap<String, String> openDataTrd230 = new HashMap<String, String>();
				openDataTrd230.put("text", LocalizedStrings.get("notice_accept"));
				openDataTrd230.put("tag",
						String.format("%d", 106));
				owner.showDialog(openDataTrd230);

				owner.listData = null;
				owner.listData = forConn.responseData;
				break;
			case 52: // trd240
				// Types 52 and 53 both show notice_refuse with tag 107.
				HashMap<String, String> openDataTrd240 = new HashMap<String, String>();
				openDataTrd240.put("text", LocalizedStrings.get("notice_refuse"));
				openDataTrd240.put("tag",
						String.format("%d", 107));
				owner.showDialog(openDataTrd240);

				owner.listData = null;
				owner.listData = forConn.responseData;
				break;
			case 53: // trd250
				HashMap<String, String> openDataTrd250 = new HashMap<String, String>();
				openDataTrd250.put("text", LocalizedStrings.get("notice_refuse"));
				openDataTrd250.put("tag",
						String.format("%d", 107));
				owner.showDialog(openDataTrd250);

				owner.listData = null;
				owner.listData = forConn.responseData;
			// Type 53 has no break, so after its refusal dialog it also runs the trd260 steps
			// below, reselecting the trade item and updating the TradeNumber counter.
			case 54: // trd260
				GlUtils.logInfo(MailboxView.TAG,
						String.format("trd260通信成功 %s", forConn.responseData.get("num")));
				HashMap<?, ?> resultMap54 = forConn.responseData;
				// Unlike types 27 and 39, a missing trade list is tolerated: the selection is
				// skipped, but the counter and item state still update.
				if (resultMap54.get("trade") != null) {
					ArrayList<?> tradeDatas54 = (ArrayList<?>) forConn.responseData
							.get("trade");
					for (Iterator<?> it = tradeDatas54.iterator(); it.hasNext();) {
						HashMap<?, ?> tradeItem = (HashMap<?, ?>) it.next();
						// Trade ids arrive as text and are compared as ints against itemCount; the
						// last match wins.
						if (Integer.parseInt((String) tradeItem.get("id")) == owner.itemCount) {
							owner.selectedItem = null;
							owner.selectedItem = tradeItem;
							GlUtils.logInfo(MailboxView.TAG, String.format(
									"selected_rid = %d.selected_item = %s",
									owner.itemCount, owner.selectedItem));
						}
					}
				}
				SaveDataManager sdm54 = SaveDataManager.getInstance();
				owner.unreadCountLabel.setText(String.format("%d ",
						sdm54.getIntVariable("TradeNumber")));

				owner.updateItemState(owner.tabType, owner.itemCount);
				break;
			default:
				break;
			}
		} else {
			// The failure path only logs the request name with the response's num value; listData
			// and selectedItem stay as they were.
			int rType = forConn.requestType;
			switch (rType) {
			case 19: // fdr120
				GlUtils.logInfo(MailboxView.TAG,
						String.format("fdr120通信失敗 %s", forConn.responseData.get("num")));
				break;
			case 23: // fdr220
				GlUtils.logInfo(MailboxView.TAG,
						String.format("fdr220通信失敗 %s", forConn.responseData.get("num")));
				break;
			case 24: // fdr230
				GlUtils.logInfo(MailboxView.TAG,
						String.format("fdr230通信失敗 %s", forConn.responseData.get("num")));
				break;
			case 27: // fdr260
				GlUtils.logInfo(MailboxView.TAG,
						String.format("fdr260通信失敗 %s", forConn.responseData.get("num")));
				break;
			case 37: // mil110
				GlUtils.logInfo(MailboxView.TAG,
						String.format("mil110通信失敗 %s", forConn.responseData.get("num")));
				break;
			case 38: // mil210
				GlUtils.logInfo(MailboxView.TAG,
						String.format("mil210通信失敗 %s", forConn.responseData.get("num")));
				break;
			case 39: // mil220
				GlUtils.logInfo(MailboxView.TAG,
						String.format("mil220通信失敗 %s", forConn.responseData.get("num")));
				break;
			case 40: // mil230
				GlUtils.logInfo(MailboxView.TAG,
						String.format("mil230通信失敗 %s", forConn.responseData.get("num")));
				break;
			case 47: // trd110
				GlUtils.logInfo(MailboxView.TAG,
						String.format("trd110通信失敗 %s", forConn.responseData.get("num")));
				break;
			case 48: // trd120
				GlUtils.logInfo(MailboxView.TAG,
						String.format("trd120通信失敗 %s", forConn.responseData.get("num")));
				break;
			case 49: // trd210
				GlUtils.logInfo(MailboxView.TAG,
						String.format("trd210通信失敗 %s", forConn.responseData.get("num")));
				break;
			case 50: // trd220
				GlUtils.logInfo(MailboxView.TAG,
						String.format("trd220通信失敗 %s", forConn.responseData.get("num")));
				break;
			case 51: // trd230
				GlUtils.logInfo(MailboxView.TAG,
						String.format("trd230通信失敗 %s", forConn.responseData.get("num")));
				break;
			case 52: // trd240
				GlUtils.logInfo(MailboxView.TAG,
						String.format("trd240通信失敗 %s", forConn.responseData.get("num")));
				break;
			case 53: // trd250
				GlUtils.logInfo(MailboxView.TAG,
						String.format("trd250通信失敗 %s", forConn.responseData.get("num")));
				break;
			case 54: // trd260
				GlUtils.logInfo(MailboxView.TAG,
						String.format("trd260通信失敗 %s", forConn.responseData.get("num")));
				break;
			default:
				break;
			}
		}
		owner.dataChanged = false;
	}

	@Override
	public void onCancelled(GameConnection forConn) {

		// Most cases remove the overlay and reset modalState only when modalState is not 1, then
		// reload the current tab with performAction; an overlay showing in state 1 stays up.
		int rType = forConn.requestType;
		switch (rType) {
		case 23:
			if (owner.modalState != 1) {
				owner.overlayView.setEnabled(false);
				ResourceUtil.removeFromParent(owner.overlayView);
				owner.modalState = 0;

			}
			owner.performAction(owner.tabType);
			break;
		case 24:
			if (owner.modalState != 1) {
				owner.overlayView.setEnabled(false);
				ResourceUtil.removeFromParent(owner.overlayView);
				owner.modalState = 0;

			}
			owner.performAction(owner.tabType);
			break;
		case 27:
			if (owner.modalState != 1) {
				owner.overlayView.setEnabled(false);
				ResourceUtil.removeFromParent(owner.overlayView);
				owner.modalState = 0;

			}
			owner.performAction(owner.tabType);
			break;
		case 38:
			if (owner.modalState != 1) {
				owner.overlayView.setEnabled(false);
				ResourceUtil.removeFromParent(owner.overlayView);
				owner.modalState = 0;

			}
			owner.performAction(owner.tabType);
			break;
		case 39:
			if (owner.modalState != 1) {
				owner.overlayView.setEnabled(false);
				ResourceUtil.removeFromParent(owner.overlayView);
				owner.modalState = 0;

			}
			owner.performAction(owner.tabType);
			break;
		case 40:
			if (owner.modalState != 1) {
				owner.overlayView.setEnabled(false);
				ResourceUtil.removeFromParent(owner.overlayView);
				owner.modalState = 0;

			}
			owner.performAction(owner.tabType);
			break;
		// Type 50 neither touches the overlay nor reloads; it only hands back the attachments.
		case 50:
			// release the attached materials and cards
			if (owner.appendixData != null) {
				Iterator<HashMap<String, Object>> it = owner.appendixData
						.iterator();
				while (it.hasNext()) {
					HashMap<String, Object> item = it.next();
					if (item.containsKey("material")) {
						Material material = (Material) item.get("material");
						Material.addMaterial(material);
					} else if (item.containsKey("card")) {
						Card card = (Card) item.get("card");
						Card.add(card);
					}
				}

				// Clearing and nulling appendixData makes a second cancel skip the hand-back, so
				// the items are not returned twice.
				owner.appendixData.clear();
				owner.appendixData = null;
			}

			break;
		case 51:
			if (owner.modalState != 1) {
				owner.overlayView.setEnabled(false);
				ResourceUtil.removeFromParent(owner.overlayView);
				owner.modalState = 0;

			}
			owner.performAction(owner.tabType);
			break;
		case 52:
			if (owner.modalState != 1) {
				owner.overlayView.setEnabled(false);
				ResourceUtil.removeFromParent(owner.overlayView);
				owner.modalState = 0;

			}
			owner.performAction(owner.tabType);
			break;
		case 53:
			if (owner.modalState != 1) {
				owner.overlayView.setEnabled(false);
				ResourceUtil.removeFromParent(owner.overlayView);
				owner.modalState = 0;

			}
			owner.performAction(owner.tabType);

			break;
		case 54:
			if (owner.modalState != 1) {
				owner.overlayView.setEnabled(false);
				ResourceUtil.removeFromParent(owner.overlayView);
				owner.modalState = 0;

			}
			owner.performAction(owner.tabType);
			break;
		default:
			// Unlisted types behave like the back button: state 0 closes to a new MainView, and
			// state 1 removes the overlay.
			if (owner.modalState == 0) {

				MainView mainView=new MainView(owner.getContext());
				RootViewController.getInstance().onViewClosed(mainView, true);

			} else if (owner.modalState == 1) {
				owner.overlayView.setEnabled(false);
				ResourceUtil.removeFromParent(owner.overlayView);
				owner.modalState = 0;

			}
			break;
		}
		// Cleared after every cancel, including unknown types.
		owner.dataChanged = false;
	}

}
