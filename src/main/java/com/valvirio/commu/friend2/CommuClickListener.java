/*
 * Routes touches on the mailbox screen to the owning MailboxView, whose fields hold the shared
 * state: tabType (1 friends, 2 messages, 3 trades), pageOffset, modalState, the selected item with
 * its itemCount, and dataChanged. Fixed buttons are matched by identity and forwarded to owner
 * methods along with the current tab and item. Any other view is either an appendix status button,
 * which opens a CardStatusView for its card, or a list row, which selects that row's data, shows
 * its detail and scrolls to it.
 */
package com.valvirio.commu.friend2;

import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.card.ui.Card;
import com.valvirio.card.ui.CardStatusView;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.TouchButton;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

class CommuClickListener implements ButtonDelegate {
	final MailboxView owner;

	CommuClickListener(MailboxView owner) {
		this.owner = owner;
	}

	@Override
	public void onTouched(View v) {

		// The last child is the topmost view, and while it is an open CardStatusView the touch is
		// ignored entirely.
		View cardStatus = owner.getChildAt(owner.getChildCount() - 1);

		if (!cardStatus.getClass().equals(CardStatusView.class)) {
			// CardStatusVOewをクリックさせない二重起動防止
			v.setEnabled(false);
			// modalState 0 means no detail overlay is open, so back leaves the screen for a new
			// MainView; modalState 1 means the overlay is up, so back only removes it.
			if (v == owner.backButton) {
				if (owner.modalState == 0) {


					MainView mainView=new MainView(owner.getContext());
					RootViewController.getInstance().onViewClosed(mainView, true);
					// Returning here skips the re-enable at the end, so the button stays disabled
					// while the screen closes.
					return;
				} else if (owner.modalState == 1) {
					owner.overlayView.setEnabled(false);
					ResourceUtil.removeFromParent(owner.overlayView);
					owner.modalState = 0;

				}

			} else if (v == owner.overlayView) {
				if (owner.modalState == 1) {
					owner.overlayView.setEnabled(false);
					ResourceUtil.removeFromParent(owner.overlayView);
					owner.modalState = 0;
				}

			} else if (v == owner.friendSwitch) {
				owner.tabType = 1;
				owner.infoBox.setText(LocalizedStrings
						.get("info_message_box_friend"));
				owner.pageOffset = 0;
				// Switching tabs restarts at page 0 before performAction loads the new tab's list.
				owner.performAction(owner.tabType);

			} else if (v == owner.messageSwitch) {
				owner.tabType = 2;
				owner.infoBox.setText(LocalizedStrings
						.get("info_message_box_message"));
				owner.pageOffset = 0;
				owner.performAction(owner.tabType);
			} else if (v == owner.tradeSwitch) {
				owner.tabType = 3;
				owner.infoBox.setText(LocalizedStrings
						.get("info_message_box_trade"));
				owner.pageOffset = 0;
				owner.performAction(owner.tabType);
			} else if (v == owner.messageReplyButton) {

				// As for the other message inputs, the input modal opens when MessageTicket is zero
				// or more. Otherwise modal 201 shows the warning.
				if (SaveDataManager.getInstance().getIntVariable(
						"MessageTicket") >= 0) {
					owner.openInputModal(owner.tabType, owner.itemCount);
				} else {
					HashMap<String, String> msgModal = new HashMap<String, String>();
					msgModal.put("text",
							LocalizedStrings.get("warning_message"));
					msgModal.put("tag",
							String.format("%d", 201));
					owner.showDialog(msgModal);
				}
	
			} else if (v == owner.messageDeleteButton) {
				// Each detail button from here down passes the current tabType and the selected
				// itemCount to a single owner method, so these act on whichever row was selected
				// last.
				owner.sendTradeCommand(owner.tabType, owner.itemCount);

			} else if (v == owner.messageBackButton) {
				if (owner.modalState == 1) {
					owner.overlayView.setEnabled(false);
					ResourceUtil.removeFromParent(owner.overlayView);
					owner.modalState = 0;
				}

			} else if (v == owner.friendApprovalButton) {
				owner.sendItemCommand(owner.tabType, owner.itemCount);

			} else if (v == owner.friendDenyButton) {
				owner.sendMailAction(owner.tabType, owner.itemCount);

			} else if (v == owner.tradeAcceptButton) {

				owner.openSelectionModal(owner.tabType, owner.itemCount);

			} else if (v == owner.tradeDenyButton) {
				owner.sendMessageAction(owner.tabType, owner.itemCount);

			} else if (v == owner.tradeCompleteButton) {

				owner.sendAcceptAction(owner.tabType, owner.itemCount);

			} else if (v == owner.tradeCancelButton) {
				owner.sendFriendAction(owner.tabType, owner.itemCount);

			} else if (v == owner.boxMoreButton) {

				// Moves on to the next page before reloading.
				owner.pageOffset = owner.pageOffset + 1;

				owner.performAction(owner.tabType);

			} else if (owner.dataChanged == false) {
				boolean statusFlag = false;

				// Status buttons carry their appendix index as an Integer tag; the first button
				// identical to v is handled and ends the loop.
				for (int i = 0; i < owner.statusButtons.size(); i++) {
					TouchButton itemView = (TouchButton) owner.statusButtons.get(i);
					if (v != itemView) {

					} else {
						HashMap<String, Object> item = new HashMap<String, Object>();

						// parseInt throws if the selected item has no numeric status text.
						int status = Integer
								.parseInt((String) owner.selectedItem
										.get("status"));

						// Status picks the appendix list. With 0, item stays an empty map and
						// nothing opens; with 1, to_appendix replaces the from_appendix read; any
						// other value, such as 2, reads from_appendix. For example, status 1 with
						// tag 2 opens the third entry of to_appendix.
						if (status != 0) {
							ArrayList<?> itemsdata = (ArrayList<?>) owner.selectedItem
									.get("from_appendix");
							item = (HashMap<String, Object>) itemsdata
									.get(((Integer) itemView.getTag())
											.intValue());
						}

						if (status == 1) {
							ArrayList<?> itemsdata = (ArrayList<?>) owner.selectedItem
									.get("to_appendix");
							item = (HashMap<String, Object>) itemsdata
									.get(((Integer) itemView.getTag())
											.intValue());
						}

						// An appendix entry without a card key opens nothing, but the tap still
						// counts as handled.
						if (item.containsKey("card")) {
							Card card = new Card()
									.fromMap((HashMap<String, Object>) item
											.get("card"));
							owner.addView(CardStatusView.create(
									owner.getContext(), card));
						}
						statusFlag = true;
						break;
					}

				}

				// If v is not a status button, it is taken as a list row whose Integer tag,
				// written as decimal text, is its key in itemData.
				if (!statusFlag) {

					switch (owner.tabType) {
					case 1:
						// フレンドリスト
						if (owner.itemData.get(String.format("%d",
								v.getTag())) != null) {
							HashMap<String, Object> item = (HashMap<String, Object>) owner.itemData
									.get(String.format("%d", v.getTag()));
							owner.selectedItem = null;
							owner.selectedItem = item;

							// itemCount keeps the row tag, which the detail buttons and
							// CommuResponseHandler later match against each entry's id.
							owner.itemCount = ((Integer) (v.getTag()))
									.intValue();
							owner.showDetail(owner.tabType,
									owner.selectedItem);
						}

						break;
					case 2:
						// メッセージリスト
						if (owner.itemData.get(String.format("%d",
								v.getTag())) != null) {
							HashMap<String, Object> item = (HashMap<String, Object>) owner.itemData
									.get(String.format("%d", v.getTag()));
							owner.selectedItem = null;
							owner.selectedItem = item;

							owner.itemCount = ((Integer) (v.getTag()))
									.intValue();
							owner.showDetail(owner.tabType,
									owner.selectedItem);
						}
						break;
					case 3: {
						if (owner.itemData.get(String.format("%d",
								v.getTag())) != null) {
							Integer tag = (Integer) v.getTag();
							GlUtils.logInfo(MailboxView.TAG, "tag = " + tag);
							HashMap<String, Object> item = (HashMap<String, Object>) owner.itemData
									.get(String.format("%d", v.getTag()));
							GlUtils.logInfo(MailboxView.TAG, String.format(
									"selected item:%s", item));
							owner.selectedItem = null;
							owner.selectedItem = item;

							owner.itemCount = ((Integer) (v.getTag()))
									.intValue();
							owner.showDetail(owner.tabType,
									owner.selectedItem);
							GlUtils.logInfo(MailboxView.TAG, String.format(
									"selected item:%s", owner.selectedItem));
						}
					}
						break;
					default:
						break;

					}

					// Scrolls the list so the touched row's top-left margin point is shown; a view
					// without layout params is left where it is.
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v
							.getLayoutParams();
					if (params == null) {

					} else {
						owner.boxScroll.scrollToPoint(
								new Point(params.leftMargin,
										params.topMargin), true);
					}
				}
			}
			v.setEnabled(true);

		}

	}

}
