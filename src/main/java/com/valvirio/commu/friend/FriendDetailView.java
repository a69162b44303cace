/*
 * Shows a friend's profile page and handles the actions offered on it. pauseAll sizes the view to
 * the screen and, once setFriend has given an id, sends a friend info request. A successful reply
 * in onSelected stores the data and builds the page in populate, while a cancelled one leaves the
 * screen. onTouched opens TradeSendView in a mode chosen by the button and ticket counts, or shows
 * a choice or warning modal. Later replies arrive in onSelected by request type and end in a
 * result modal, and release frees the listener, views, held data and the connection.
 */
package com.valvirio.commu.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.commu.friend2.AreaMapView;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.Material;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

//友だち詳細
public class FriendDetailView extends BaseLayout implements ButtonDelegate, HuntListener {
	/**
	 * The buttons are created in populate, told apart by identity in onTouched, and recycled and
	 * cleared in release.
	 */
	private TouchButton backButton;
	private TouchButton tradeButton;
	private TouchButton applyButton;
	private TouchButton presentButton;
	private TouchButton messageButton;

	/**
	 * Response map of the friend info request, set in onSelected; populate reads thumbnail and
	 * level from it, and each TradeSendView opened here gets it.
	 */
	HashMap friendData;
	/**
	 * Set through setFriend: 0 offers the confirmation choice, 1 disables the apply button, and 2
	 * opens the apply screen; any other non-zero value only changes the button image.
	 */
	private int applyMode;
	/**
	 * Read by pauseAll; if it is still null there, no request is sent and the page is never
	 * populated.
	 */
	String friendId;
	/**
	 * Holds only the current rank image so release can release it; the image for the last_* rank
	 * is not kept.
	 */
	private ImageSubView evaluationImage;
	/**
	 * Released first in release, before any view is recycled.
	 */
	private Releasable detailsListener = null;

	InfoView detailLabel;
	ModalView modalView;
	/**
	 * Created anew in pauseAll with this view as listener; populate reads name, area and records
	 * from its responseData, so it must have answered before populate runs.
	 */
	GameConnection request;
	/**
	 * List of maps, each holding a "material" or a "card" entry; trade and gift replies with a
	 * result other than 1 add these back to the save data and then drop the list.
	 */
	ArrayList materials;
	/**
	 * Set on the first apply touch in mode 0, so the choice dialog opens only once per view.
	 */
	boolean offerShown;
	//モーダルビューのデリゲート
	private ViewListener modalDelegate = new PanelClickListener(this);
	//入力モーダルビューのデリゲート
	private TradeRequestCallbacks inputDelegate = new InputActionListener(this);

	// 定数クラスの初期化
	static {
		// Runs once at class load, so the gravity values read in populate are set before any
		// instance builds its page.
		APKExpansionFilesDownloaderActivitya.initialize();
	}

	/**
	 * Creates an empty view; content appears only after setFriend and pauseAll lead to a friend
	 * info reply.
	 */
	public FriendDetailView(Context context) {
		super(context);
	}

	/**
	 * Builds the page from the friend info reply: background, header and back button, then the
	 * name, status and record windows, then the action buttons, all from the views of one layout
	 * description.
	 */
	private void populate() {
		int rankGravity = APKExpansionFilesDownloaderActivitya.rankGravity;
		Context context = getContext();
		// Views are created by key from this layout description, and all of them must be created
		// before layout.release() at the end.
		TutorialLayout layout = new TutorialLayout("i_friend_page.csv");
		addView((ImageSubView)layout.createView("bg"));
		// The name arrives Base64-encoded; flag 0 is default decoding, and the bytes become text
		// in the platform default charset.
		String name = new String(Base64.decode((String)this.request.responseData.get("name"), 0));
		this.detailLabel = new InfoView(context);
		this.detailLabel.setText(String.format(LocalizedStrings.get("info_friendDetail"), new Object[] { name }));
		addView(this.detailLabel);
		this.backButton = ((TouchButton)layout.createView("back"));
		this.backButton.setDelegate(this);
		addView(this.backButton);

		// The thumbnail is a number string that picks the character image, e.g. "5" loads
		// chr05.png; a non-numeric value throws NumberFormatException.
		int chr = Integer.parseInt((String)this.friendData.get("thumbnail"));
		ImageSubView charaView = (ImageSubView)layout.createView("chara");
		charaView.setImageBitmap(DownloadManager.loadBitmap(String.format("chr%02d.png", new Object[] { Integer.valueOf(chr) })));
		addView(charaView);
		ImageSubView temp = (ImageSubView)layout.createView("friend_name_window");
		addView(temp);
		TextView message = (TextView)layout.createView("friend_name_label");
		message.setGravity(APKExpansionFilesDownloaderActivitya.nameGravity);
		message.setText(name);
		// Name and level labels are children of the name window, not of this view.
		temp.addView(message);
		message = (TextView)layout.createView("friend_level_label");
		message.setGravity(Gravity.RIGHT);
		message.setText(String.format("%s ", new Object[] { this.friendData.get("level") }));
		temp.addView(message);
		temp = (ImageSubView)layout.createView("status_window");
		addView(temp);
		message = (TextView)layout.createView("area_label");
		message.setGravity(Gravity.RIGHT);
		// The area id is parsed to an int and turned into a display name by AreaMapView.
		message.setText(AreaMapView.getAreaName(Integer.parseInt((String)this.request.responseData.get("area"))) + " ");
		temp.addView(message);

		message = (TextView)layout.createView("quest_label");
		message.setGravity(Gravity.RIGHT);
		message.setText(String.format(LocalizedStrings.get("record_count"), new Object[] { Integer.valueOf(Integer.parseInt((String)this.request.responseData.get("sub_num"))) }) + " ");
		temp.addView(message);

		//等级
		Object obj0 = this.request.responseData.get("class_id");
		Object obj1 = this.request.responseData.get("rank_id");
		Object obj2 = this.request.responseData.get("order");
		// The rank block is drawn only when all three keys are present; otherwise a single
		// record_class3 label takes its place.
		if ((obj0 != null) && (obj1 != null) && (obj2 != null)) {
			int classId = Integer.parseInt(obj0.toString());
			int rankId = Integer.parseInt(obj1.toString());
			int order = Integer.parseInt(obj2.toString());

			ImageSubView colosseumTypeView = (ImageSubView)layout.createView("colosseum_type");
			// Class 1 picks the beginner image and class 2 the expert image; any other class
			// leaves the type view without an image, but it is still added.
			if (classId == 1) {
				colosseumTypeView.setImageBitmap(DownloadManager.loadBitmap("record_beginner_colosseum.png"));
			}
			else if (classId == 2) {
				colosseumTypeView.setImageBitmap(DownloadManager.loadBitmap("record_expert_colosseum.png"));
			}

			temp.addView(colosseumTypeView);

			//コロシアムのランクラベル
			TextView colosseumRankLabel = (TextView)layout.createView("colosseum_rank_label");
			colosseumRankLabel.setGravity(rankGravity);
			colosseumRankLabel.setText(String.format(LocalizedStrings.get("record_rank"), new Object[] { Integer.valueOf(order) }));
			temp.addView(colosseumRankLabel);
			//ランク評價
			Bitmap rankImage = DownloadManager.loadBitmap(String.format("colosseum_evaluation_%d.png", new Object[] { Integer.valueOf(rankId) }));

			// The view variable is reused for the evaluation image; the rank id picks the file,
			// e.g. rank_id 3 loads colosseum_evaluation_3.png.
			colosseumTypeView = (ImageSubView)layout.createView("colosseum_evaluation");
			this.evaluationImage = colosseumTypeView;
			this.evaluationImage.setImageBitmap(rankImage);
			temp.addView(this.evaluationImage);
		}
		else {
			TextView colosseumLabel = (TextView)layout.createView("colosseum_label");
			colosseumLabel.setText(LocalizedStrings.get("record_class3") + " ");
			temp.addView(colosseumLabel);
		}

		// Same steps for the last_* keys, placed in the colosseum_last_* views; the evaluation
		// view made here is not kept in a field.
		obj0 = this.request.responseData.get("last_class_id");
		obj1 = this.request.responseData.get("last_rank_id");
		obj2 = this.request.responseData.get("last_order");
		if ((obj0 != null) && (obj1 != null) && (obj2 != null)) {
			int classId = Integer.parseInt(obj0.toString());
			int rankId = Integer.parseInt(obj1.toString());
			int order = Integer.parseInt(obj2.toString());

			ImageSubView colosseumTypeView = (ImageSubView)layout.createView("colosseum_last_type");
			if (classId == 1) {
				colosseumTypeView.setImageBitmap(DownloadManager.loadBitmap("record_beginner_colosseum.png"));
			}
			else if (classId == 2) {
				colosseumTypeView.setImageBitmap(DownloadManager.loadBitmap("record_expert_colosseum.png"));
			}

			temp.addView(colosseumTypeView);
			//上次ランクのランクラベル
			TextView colosseumHighestRankLabel = (TextView)layout.createView("colosseum_last_rank_label");
			colosseumHighestRankLabel.setGravity(rankGravity);
			colosseumHighestRankLabel.setText(String.format(LocalizedStrings.get("record_rank"), new Object[] { Integer.valueOf(order) }));

			temp.addView(colosseumHighestRankLabel);
			//上次ランク評價
			Bitmap rankImage = DownloadManager.loadBitmap(String.format("colosseum_evaluation_%d.png", new Object[] { Integer.valueOf(rankId) }));

			colosseumTypeView = (ImageSubView)layout.createView("colosseum_last_evaluation");
			colosseumTypeView.setImageBitmap(rankImage);
			temp.addView(colosseumTypeView);
		}
		else {
			TextView colosseumHighestLabel = (TextView)layout.createView("colosseum_last_label");
			colosseumHighestLabel.setText(LocalizedStrings.get("record_class3") + " ");
			temp.addView(colosseumHighestLabel);
		}
		// Both counts must be present numeric strings, or parsing throws.
		int winNum = Integer.parseInt((String)this.request.responseData.get("win_num"));
		int battleNum = Integer.parseInt((String)this.request.responseData.get("battle_num"));
		float winPercentage;

		// With zero battles, 0/0 in float gives NaN, which would print as "NaN", so the rate is
		// set to 0 instead.
		if (battleNum == 0) {
			winPercentage = 0.0F;
		}
		else {
			// The rate is a fraction, not a percent: 3 wins in 4 battles gives 0.75, shown as
			// "0.75 ".
			winPercentage = (float)winNum / battleNum;
		}

		message = (TextView)layout.createView("victory_label");
		message.setGravity(Gravity.RIGHT);
		message.setText(String.format(LocalizedStrings.get("record_count"), new Object[] { Integer.valueOf(winNum) }) + " ");
		temp.addView(message);

		message = (TextView)layout.createView("percentage_label");
		message.setGravity(Gravity.RIGHT);
		message.setText(String.format("%.2f ", new Object[] { Float.valueOf(winPercentage) }));
		temp.addView(message);

		this.tradeButton = ((TouchButton)layout.createView("trade_button"));
		this.tradeButton.setDelegate(this);
		addView(this.tradeButton);
		this.applyButton = ((TouchButton)layout.createView("apply_button1"));
		this.applyButton.setDelegate(this);
		addView(this.applyButton);

		// Removing the delegate in mode 1 keeps touches on the apply button from reaching
		// onTouched.
		if (this.applyMode == 1) {
			this.applyButton.setDelegate(null);
			this.applyButton.setOffImage(DownloadManager.loadBitmap("record_apply_button1.png"));
		} else if (this.applyMode != 0) {
			this.applyButton.setOffImage(DownloadManager.loadBitmap("record_apply_button2.png"));
		}
		this.presentButton = ((TouchButton)layout.createView("present_button"));
		this.presentButton.setDelegate(this);
		addView(this.presentButton);
		this.messageButton = ((TouchButton)layout.createView("message_button"));
		this.messageButton.setDelegate(this);
		addView(this.messageButton);
		// Every view has been created by now, so the layout description can be freed.
		layout.release();
	}

	/**
	 * Returns this so it can be chained after the constructor; it must run before pauseAll, which
	 * reads friendId.
	 */
	public FriendDetailView setFriend(int applyMode, String friendId) {
		this.applyMode = applyMode;
		this.friendId = friendId;
		return this;
	}

	@Override
	public void onSelected(GameConnection connection) {
		// Dispatches replies by request type; each case except mil210 checks isDataReady first and
		// only logs when no data came.
		switch (connection.requestType) {
			case 20: // fdr130
				if (!connection.isDataReady()) {
					GlUtils.logInfo("DEBUG", String.format("fdr130通信失敗"));
					break;
				}
				GlUtils.logInfo("DEBUG", String.format("fdr130通信成功 %s", connection.responseData));

				//通信成功
				this.friendData = null;
				// Must be set before populate, which reads thumbnail and level from friendData.
				this.friendData = connection.responseData;
				populate();
				break;
			case 22: // fdr210
				if (!connection.isDataReady()) {
					GlUtils.logInfo("DEBUG", "fdr210通信失敗");
					break;
				}
				GlUtils.logInfo("DEBUG", String.format("fdr210通信成功 %s", connection.responseData.get("result")));
				// view and result are declared here, but because they share the switch block's
				// scope, the later cases reuse them after assigning them.
				ModalView view = null;
				int result;
				// A missing result and any result other than 1, 2 or 4 both show
				// commuFriend_result3.
				if (connection.responseData.get("result") == null) {
					view = ModalView.showOk(LocalizedStrings.get("commuFriend_result3"));
				} else {
					result = Integer.parseInt((String)connection.responseData.get("result"));
					if (result == 1) {
						view = ModalView.showOk(LocalizedStrings.get("commuFriend_modal"));
					} else if (result == 2) {
						view = ModalView.showOk(LocalizedStrings.get("commuFriend_result1"));
					} else if (result == 4) {
						view = ModalView.showOk(LocalizedStrings.get("commuFriend_result2"));
					} else {
						view = ModalView.showOk(LocalizedStrings.get("commuFriend_result3"));
					}
				}
				addView(view);
				break;
			case 24: // fdr230
				if (!connection.isDataReady()) {
					GlUtils.logInfo("DEBUG", "fdr230通信失敗");
					break;
				}
				GlUtils.logInfo("DEBUG", String.format("fdr230通信成功 %s", connection.responseData));
				ModalView offView = ModalView.showOk(LocalizedStrings.get("commuFriend_off2"));
				// modalDelegate handles the close of this panel, unlike the plain result modals.
				offView.setModalViewDelegate(this.modalDelegate);
				addView(offView);
				break;
			case 49: // Trd210
				if (!connection.isDataReady()) {
					GlUtils.logInfo("DEBUG", "Trd210通信失敗");
					break;
				}
				GlUtils.logInfo("DEBUG", String.format("Trd210通信成功 %s", connection.responseData.get("result")));
				result = Integer.parseInt((String)connection.responseData.get("result"));
				view = null;
				// Result 1 only shows commuFriend_modal; any other result shows its warning and
				// then returns each held material and card.
				if (result == 1) {
					view = ModalView.showOk(LocalizedStrings.get("commuFriend_modal"));
				}
				else {
					switch (result) {
						case 2:
							view = ModalView.showOk(LocalizedStrings.get("commuTrade_result2"));
							break;
						default:
							view = ModalView.showOk(LocalizedStrings.get("warning_message1"));
					}
					// Save data writes are bracketed by checkHashes before and updateHashes after,
					// both with 0; new writes here belong inside that pair.
					SaveDataManager.getInstance().checkHashes(0);
					Iterator iterator = materials.iterator();
					while( iterator.hasNext()) {
						HashMap h = (HashMap)iterator.next();
						// An entry with a material adds it; otherwise a card is added; an entry
						// with neither is skipped.
						if (h.get("material") != null) {
							Material.addMaterial((Material)h.get("material"));
						}
						else if (h.get("card") != null) {
							Card.add((Card)h.get("card"));
						}
					}
					// Emptied and dropped, so release finds nothing left to clear.
					materials.clear();
					materials = null;
					SaveDataManager.getInstance().updateHashes(0);
				}
				addView(view);
				break;
			case 42: // Gft210
				if (!connection.isDataReady()) {
					GlUtils.logInfo("DEBUG", "Gft210通信失敗");
					break;
				}
				GlUtils.logInfo("DEBUG", String.format("Gft210通信成功 %s", connection.responseData.get("result")));
				result = Integer.parseInt((String)connection.responseData.get("result"));
				view = null;
				if (result == 1) {
					view = ModalView.showOk(LocalizedStrings.get("commuFriend_modal"));
				} else {
					// As with the trade reply, the returned items are written between checkHashes
					// and updateHashes.
					SaveDataManager.getInstance().checkHashes(0);
					GlUtils.logWarn("appendItems=" + materials.toString());
					Iterator iterator = materials.iterator();

					while (iterator.hasNext()) {
						HashMap item = (HashMap)iterator.next();

						if (item.get("material") != null) {
							Material.addMaterial((Material)item.get("material"));
						} else if (item.get("card") != null) {
							Card.add((Card)item.get("card"));
						}
					}
					// The list is dropped here without being cleared, and the commuFriend_result3
					// modal appears only after the items are added.
					materials = null;
					SaveDataManager.getInstance().updateHashes(0);
					view = ModalView.showOk(LocalizedStrings.get("commuFriend_result3"));
				}
				addView(view);
				break;
			case 38: // mil210
				// mil210 has no isDataReady check; a missing result gives the same
				// commuFriend_result3 modal as any result other than 1.
				GlUtils.logInfo("DEBUG", String.format("mil210通信成功 %s", connection.responseData));
				ModalView modal;
				if (connection.responseData.get("result") != null) {
					int n = Integer.parseInt((String)connection.responseData.get("result"));
					if (n == 1) {
						modal = ModalView.showOk(LocalizedStrings.get("commuFriend_modal"));
					}
					else {
						modal = ModalView.showOk(LocalizedStrings.get("commuFriend_result3"));
					}
				}
				else {
					modal = ModalView.showOk(LocalizedStrings.get("commuFriend_result3"));
				}
				addView(modal);
				break;
			default:
				break;
		}
	}

	@Override
	public void onTouched(View view) {
		Context context = getContext();
		if (view == this.backButton) {
			// Back and a cancelled friend info request both leave through onViewFocusChanged(this,
			// true).
			RootViewController.getInstance().onViewFocusChanged(this, true);
		}
		else if (view == this.tradeButton) {
			GlUtils.logInfo("DEBUG", String.format("trade %d", Integer.valueOf(SaveDataManager.getInstance().getIntVariable("TradeTicket"))));
			// Trading needs at least one TradeTicket; TradeSendView opens in mode 0 with the
			// friend's data and reports through inputDelegate.
			if (SaveDataManager.getInstance().getIntVariable("TradeTicket") > 0) {
				TradeSendView tradeSendView = new TradeSendView(context).open(this.friendData, 0);
				tradeSendView.setInputModalViewDelegate(this.inputDelegate);
				RootViewController.getInstance().onViewVisibilityChanged(tradeSendView, true);
			} else {
				addView(ModalView.showOk(LocalizedStrings.get("warning_message1")));
			}
		}
		else if (view == this.applyButton) {
			// In mode 0 the confirmation choice appears only on the first touch. In mode 2 the
			// touch opens the mode 7 (apply) screen.
			if ((this.applyMode == 0) && (!this.offerShown)) {
				// Set before the dialog is shown, so later touches fall through to the mode 2
				// check and do nothing in mode 0.
				this.offerShown = true;
				this.modalView = ModalView.showChoice(LocalizedStrings.get("commuFriend_off"), "yes", "no");
				this.modalView.setModalViewDelegate(this.modalDelegate);
				addView(this.modalView);
			}
			else {
				// Only a search result (mode 2) opens the application screen.
				if (this.applyMode == 2) {
					TradeSendView tradeSendView = new TradeSendView(context).open(this.friendData, 7);
					tradeSendView.setInputModalViewDelegate(this.inputDelegate);
					RootViewController.getInstance().onViewVisibilityChanged(tradeSendView, true);
				}
			}
		} else if (view == this.presentButton) {
			GlUtils.logInfo("DEBUG", String.format("present %d", Integer.valueOf(SaveDataManager.getInstance().getIntVariable("GiftTicket"))));
			// Gifts need at least one GiftTicket and open TradeSendView in mode 6.
			if (SaveDataManager.getInstance().getIntVariable("GiftTicket") > 0) {
				TradeSendView tradeSendView = new TradeSendView(context).open(this.friendData, 6);
				tradeSendView.setInputModalViewDelegate(this.inputDelegate);
				RootViewController.getInstance().onViewVisibilityChanged(tradeSendView, true);
			} else {
				addView(ModalView.showOk(LocalizedStrings.get("warning_message2")));
			}
		} else if (view == this.messageButton) {
			if (SaveDataManager.getInstance().getIntVariable("MessageTicket") >= 0) {
				// Messages open TradeSendView in mode 2, with the same input delegate as trade and
				// gift.
				TradeSendView tradeSendView = new TradeSendView(context).open(this.friendData, 2);
				tradeSendView.setInputModalViewDelegate(this.inputDelegate);
				RootViewController.getInstance().onViewVisibilityChanged(tradeSendView, true);
			} else {
				addView(ModalView.showOk(LocalizedStrings.get("warning_message")));
			}
		}
	}

	@Override
	public void pauseAll() {
		super.pauseAll();
		Rect screenSize = RootViewController.getScreenRect();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenSize.width(), screenSize.height());
		params.gravity = Gravity.LEFT;
		setLayoutParams(params);
		this.request = new GameConnection();
		// The listener must be set before the request is sent, or the reply has nowhere to go.
		this.request.listener = this;

		if (this.friendId != null) {
			this.request.requestFriendInfo(this.friendId);
			this.request.retryOrSave();
		}
	}

	@Override
	public void onCancelled(GameConnection connection) {
		// Only a cancelled friend info request closes the screen, since the page cannot be built
		// without it; other cancellations are ignored.
		int requestType = connection.requestType;
		switch (requestType) {
		case 20: // fdr130
			RootViewController.getInstance().onViewFocusChanged(this, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void release() {
		if (this.detailsListener != null) {
			this.detailsListener.release();
		}

		ResourceUtil.recycleViewTree(this);
		ResourceUtil.removeFromParent(this);
		if (this.detailLabel != null) {
			this.detailLabel.release();
			this.detailLabel = null;
		}

		if (this.backButton != null) {
			this.backButton.recycle();
			this.backButton = null;
		}

		if (this.tradeButton != null) {
			this.tradeButton.recycle();
			this.tradeButton = null;
		}
		if (this.applyButton != null) {
			this.applyButton.recycle();
			this.applyButton = null;
		}
		if (this.presentButton != null) {
			this.presentButton.recycle();
			this.presentButton = null;
		}
		if (this.messageButton != null) {
			this.messageButton.recycle();
			this.messageButton = null;
		}
		if (this.modalView != null) {
			this.modalView.release();
			this.modalView = null;
		}
		if (this.evaluationImage != null) {
			this.evaluationImage.release();
			this.evaluationImage = null;
		}

		if (this.materials != null) {
			// Each item map is emptied before the list itself is cleared.
			for(HashMap h : (ArrayList<HashMap>)this.materials) {
				h.clear();
			}
			this.materials.clear();
			this.materials = null;
		}

		if (this.friendData != null) {
			this.friendData = null;
		}

		if (this.request != null) {
			// The connection's state is cleared before the reference is dropped.
			this.request.clearState();
			this.request = null;
		}

		this.friendId = null;
		super.release();
	}

	/**
	 * The listener stored here is released at the start of release.
	 */
	public void setCommuFriendDetailsListener(Releasable detailsListener) {
		this.detailsListener = detailsListener;
	}


}
