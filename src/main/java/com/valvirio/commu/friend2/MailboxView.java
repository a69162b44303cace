/*
 * Builds and runs a three-tab inbox screen: tab 1 lists friend requests, tab 2 mail and tab 3
 * trades. Each tab is a paged scroll of rows read from listData, and a detail card opens over a
 * dimmed full-screen overlay. pauseAll must run first, because it creates the GameConnection, both
 * scroll views, the reusable detail buttons and the maps that every other method reads.
 * onAttachedToWindow then selects one tab switch. Each helper listener is built with this view, so
 * it can reach the non-private methods here. Every row is kept twice under its item id, as a
 * button in itemViews and a cloned map in itemData, so a later state change can update both the
 * row's badge and the cached data.
 */
package com.valvirio.commu.friend2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.Material;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.card.ui.Card;
import com.valvirio.commu.friend.TradeRequestCallbacks;
import com.valvirio.commu.friend.TradeSendView;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.ScrollLayout;
import com.valvirio.config.dialog.ScrollListener;
import com.valvirio.config.dialog.SelectableGroupView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;

public class MailboxView extends BaseLayout
{

	/**
	 * Server link, created anew in each pauseAll call with controllerListener attached; it stays
	 * null until then and is cleared and nulled in release.
	 */
	private GameConnection controller;

	/**
	 * Right-aligned button that loadFriendList, loadMailBox and loadTradeList place under the last
	 * row when more pages exist; refreshTab detaches it before another page is appended.
	 */
	TouchButton boxMoreButton;
	/**
	 * Full-screen, half-transparent black layer that hosts detailView; it is added in showDetail
	 * and detached whenever a modal or command closes the detail.
	 */
	TouchButton overlayView;
	/**
	 * Detail card of the row being shown, rebuilt from the layout table on every open after the
	 * previous one is emptied, detached and released.
	 */
	private ImageSubView detailView;

	TouchButton backButton;
	InfoView infoBox;
	SelectableGroupView friendSwitch;
	SelectableGroupView messageSwitch;
	SelectableGroupView tradeSwitch;

	TextView unreadCountLabel;
	private TextView emptyLabel;

	ScrollLayout boxScroll;
	private ScrollLayout tradeAppendScroll;

	TouchButton messageReplyButton;
	TouchButton messageDeleteButton;
	TouchButton messageBackButton;

	TouchButton friendApprovalButton;
	TouchButton friendDenyButton;

	TouchButton tradeCompleteButton;
	TouchButton tradeCancelButton;
	TouchButton tradeAcceptButton;
	TouchButton tradeDenyButton;

	private ImageSubView boxItemUpArrow;
	private ImageSubView boxItemDownArrow;
	private ImageSubView tradeAppendUpArrow;
	private ImageSubView tradeAppendDownArrow;

	/**
	 * Status buttons of the card rows in the current trade appendix; each one's tag is the entry's
	 * position in the appendix list.
	 */
	ArrayList statusButtons;
	/**
	 * Trade data last handed to submitTrade, kept until release.
	 */
	ArrayList appendixData;

	/**
	 * Response map for the current page; the loaders read the row list under "friend_request",
	 * "mail" or "trade", plus "limit_num" and "all_num" as decimal strings. It must be set before
	 * refreshTab runs.
	 */
	HashMap listData;
	/**
	 * Clone of each row's map keyed by its "id" value, so seen or status updates change the cached
	 * copy and not the response list.
	 */
	HashMap itemData;
	/**
	 * Map of the item a modal or update works on; updateItemSeen, updateItemStatus and
	 * updateItemSeenState read its "seen" or "status" string, and the TradeSendView modals receive
	 * it.
	 */
	HashMap selectedItem;
	/**
	 * Row buttons keyed by the row's "id" object; lookups format the id with "%d", so a match
	 * needs the id stored as a plain decimal string, e.g. "42" and not "042".
	 */
	private HashMap itemViews;

	/**
	 * Active tab: 0 before any tab is chosen, then 1 friend requests, 2 mail, 3 trades; it is also
	 * the item type passed to sendItemAction.
	 */
	int tabType;
	/**
	 * Follow-up that refreshTab runs once after loading a page and then resets to 0.
	 */
	int pendingAction;
	int itemCount;
	/**
	 * Page index sent with list and item requests; 0 means a full rebuild of the scroll, and a
	 * positive value appends under the existing rows.
	 */
	int pageOffset;
	/**
	 * 1 while a detail card is open over the overlay, 0 after it is closed.
	 */
	int modalState;

	/**
	 * Layout table loaded from "i_message.csv"; every view and bound here is created from it by
	 * key, so each key used must exist in that table.
	 */
	private TutorialLayout resourceTable;

	private TextView titleLabel;
	private ImageSubView backgroundView;

	/**
	 * Set to true after each request that sends or changes data; this class never resets it.
	 */
	boolean dataChanged = false;

	static final String TAG;

	/**
	 * Timeout value handed to ModalView.showWithTimeout; it is 0 and is not changed anywhere in
	 * this class.
	 */
	private static long timestamp;

	static
	{
		// Runs the static initializer of APKExpansionFilesDownloaderActivitya once, when this
		// class is loaded and before any instance exists.
		APKExpansionFilesDownloaderActivitya.initialize();
		timestamp = 0;
		TAG = MailboxView.class.getSimpleName();
	}

	/**
	 * Guards onAttachedToWindow so the first tab is chosen only on the first attach, not after the
	 * view is re-added.
	 */
	private boolean attached = false;

	private HuntListener controllerListener = new CommuResponseHandler(this);

	private ScrollListener scrollListener = new CommuItemListener(this);

	private TradeRequestCallbacks inputModalDelegate = new CommuInputListener(this);

	private ViewListener modalDelegate = new CommuButtonListener(this);

	private ButtonDelegate buttonDelegate = new CommuClickListener(this);

	/**
	 * Only loads the layout table; the views come later, in pauseAll.
	 */
	public MailboxView(Context context)
	{
		super(context);
		resourceTable = new TutorialLayout("i_message.csv");
	}

	// The hundreds digit of the tag selects the dialog kind.
	void showDialog(HashMap inData)
	{
		// The tag travels as a decimal string in "tag", and "text" holds the message. Example: tag
		// 105 gives 105 / 100 = 1, a timed modal; 205 gives an OK modal and 305 a yes/no choice.
		// Any other hundreds digit shows nothing, and a missing or non-numeric tag makes parseInt
		// throw. Each modal keeps the full tag, so modalDelegate can tell which dialog answered.
		ModalView modal;
		String text = (String) inData.get("text");
		int tag = Integer.parseInt((String)inData.get("tag"));
		switch(tag / 100)
		{
		case 1:
			modal = ModalView.showWithTimeout(text, timestamp);
			modal.setTag(tag);
			modal.setModalViewDelegate(modalDelegate);
			addView(modal);
			break;
		case 2:
			modal = ModalView.showOk(text);
			modal.setTag(tag);
			modal.setModalViewDelegate(modalDelegate);
			addView(modal);
			break;
		case 3:
			modal = ModalView.showChoice(text, "yes", "no");
			modal.setTag(tag);
			modal.setModalViewDelegate(modalDelegate);
			addView(modal);
			break;
		}
	}

	/**
	 * Fills the trade item list inside parentView. It first empties the shared tradeAppendScroll
	 * and detaches it and its arrows from the previous card, because an Android view can have only
	 * one parent. Then it stacks one row per appendix entry, with yPos as the running top edge.
	 */
	private void buildTradeAppendix(ArrayList appendicies, ImageSubView parentView)
	{
		ImageSubView subView = null;
		int yPos = 0;
		int index = 0;
		tradeAppendScroll.removeAllViews();
		ResourceUtil.removeFromParent(tradeAppendScroll);
		ResourceUtil.removeFromParent(tradeAppendUpArrow);
		ResourceUtil.removeFromParent(tradeAppendDownArrow);
		// Recycles the previous appendix's status buttons before replacing the list, so no button
		// from an older card stays registered.
		Iterator iter = statusButtons.iterator();
		while(true)
		{
			if(!iter.hasNext())
			{
				statusButtons.clear();
				break;
			}
			TouchButton tmpButton = (TouchButton)iter.next();
			tmpButton.recycle();
		}
		statusButtons = new ArrayList();
		parentView.addView(tradeAppendScroll);
		parentView.addView(tradeAppendUpArrow);
		parentView.addView(tradeAppendDownArrow);
		Iterator iter2 = appendicies.iterator();
		while(true)
		{
			if(!iter2.hasNext())
			{
				// Content height is twice the stacked row height; e.g. two 60-pixel rows give yPos
				// 120 and a content height of 240.
				tradeAppendScroll.setContentSize((float)tradeAppendScroll.getRect().width(), (float)(int)(yPos * 2.0F));
				tradeAppendScroll.setEnabled(true);
				updateScrollArrows(tradeAppendScroll);
				return;
			}
			HashMap params = (HashMap)iter2.next();
			// A "material" entry is shown with its id and count; a missing id falls back to 0 and
			// a missing count to 1.
			if(params.get("material") != null)
			{
				subView = (ImageSubView)resourceTable.createView("trade_append_material_item");
				Rect frame = new Rect(subView.getPoint().x, yPos, subView.getPoint().x + subView.getRect().width(), yPos + subView.getRect().height());
				subView.setRect(frame);
				tradeAppendScroll.addView(subView);
				HashMap materialParams = (HashMap)params.get("material");
				int materialID = 0;
				if(materialParams.get("id") != null)
				{
					materialID = Integer.parseInt((String)materialParams.get("id"));
				}
				int quantity = 1;
				if(materialParams.get("num") != null)
				{
					quantity = Integer.parseInt((String)materialParams.get("num"));
				}
				Material material = Material.createWithCount(materialID, quantity);
				subView.addView(material.createPanel(resourceTable.getBounds("trade_append_material_item_thumbnail")));
				TextView label = (TextView)resourceTable.createView("trade_append_material_name");
				label.setText(material.name);
				subView.addView(label);
				TextView number = (TextView)resourceTable.createView("trade_append_material_number");
				// Pads the count to at least two characters plus a space, e.g. 5 becomes " 5 ".
				number.setText(String.format("%2d ", quantity));
				subView.addView(number);
			}
			else if(params.get("card") == null)
			{
				if(params.get("c_ticket") == null)
				{
					if(params.get("h_ticket") != null)
					{
						if(params.get("p_ticket") != null)
						{
							if(params.get("b_potion") == null)
							{
								if(params.get("money") != null)
								{
									params.get("f_point");
								}
							}
						}
					}
				}
			}
			else
			{
				// A "card" entry is rebuilt into a Card from its map to show thumbnail, name and
				// level.
				subView = (ImageSubView)resourceTable.createView("trade_append_guardian_item");
				Rect frame = new Rect(subView.getPoint().x, yPos, subView.getPoint().x + subView.getRect().width(), yPos + subView.getRect().height());
				subView.setRect(frame);
				tradeAppendScroll.addView(subView);
				Card card = new Card().fromMap((HashMap)params.get("card"));
				ImageSubView cardIcon = (ImageSubView)resourceTable.createView("trade_append_guardian_item_thumbnail");
				cardIcon.setBitmap(card.getThumbnail(), false);
				subView.addView(cardIcon);
				TextView label = (TextView)resourceTable.createView("trade_append_guardian_name");
				label.setText(card.name);
				subView.addView(label);
				TextView number = (TextView)resourceTable.createView("trade_append_guardian_level");
				// Level padded to four characters, e.g. 12 becomes "  12 ".
				number.setText(String.format("%4d ", card.level));
				subView.addView(number);
				TouchButton statusButton = (TouchButton)resourceTable.createView("trade_append_guardian_status");
				// The tag is the entry's index in the whole appendix list, counting non-card
				// entries too, so a card third in the list gets tag 2.
				statusButton.setTag(Integer.valueOf(index));
				statusButton.setDelegate(buttonDelegate);
				subView.addView(statusButton);
				statusButtons.add(statusButton);
			}
			// Moves the next row's top edge down by the height of the row just laid out.
			yPos += subView.getRect().height();
			++index;
		}
	}

	/**
	 * Builds the mail card. Thumbnail 0 means no picture. The sender name shows only when "type"
	 * is 0. Subject and body arrive Base64-encoded and are decoded with default flags.
	 */
	private void showMessageDetail(HashMap itemData)
	{
		if(detailView != null)
		{
			ResourceUtil.removeAllChildren(detailView);
			ResourceUtil.removeFromParent(detailView);
			detailView.release();
			detailView = null;
		}
		detailView = (ImageSubView)resourceTable.createView("message_detail");
		detailView.setEnabled(true);
		overlayView.addView(detailView);
		if(Integer.parseInt((String)itemData.get("thumbnail")) != 0)
		{
			ImageSubView thumbBG = (ImageSubView)resourceTable.createView("message_thumbnail_window");
			detailView.addView(thumbBG);
			ImageSubView thumbnail = (ImageSubView)resourceTable.createView("message_thumbnail");
			// Thumbnail number n maps to a two-digit file name, e.g. 7 loads "thumb_chr07.png" and
			// 12 loads "thumb_chr12.png".
			Bitmap bit = DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.parseInt((String)itemData.get("thumbnail"))));
			thumbnail.setImageBitmap(bit);
			thumbBG.addView(thumbnail);
		}
		TextView label = (TextView)resourceTable.createView("message_name");
		label.setText(Integer.parseInt((String)itemData.get("type")) == 0?new String(Base64.decode((String)itemData.get("from_name"), 0)):"");
		detailView.addView(label);
		label = (TextView)resourceTable.createView("message_subject");
		label.setText(new String(Base64.decode((String)itemData.get("subject"), 0)));
		detailView.addView(label);
		label = (TextView)resourceTable.createView("message_message");
		String message = new String(Base64.decode((String)itemData.get("message"), 0));
		// "#n" is the line-break marker in the stored text and becomes a real newline here.
		message = message.replace("#n", "\n");
		label.setText(message);
		detailView.addView(label);
		// Type 0 gets reply and delete buttons; other types get only a centered back button. These
		// buttons are created once in pauseAll and moved into each new card.
		if(Integer.parseInt((String)itemData.get("type")) == 0)
		{
			detailView.addView(messageReplyButton);
			detailView.addView(messageDeleteButton);
		}
		else
		{
			detailView.addView(messageBackButton);
		}
		// A status of 0 makes this open report the item to the server through sendItemAction,
		// using the current tab as its type.
		if(Integer.parseInt((String)itemData.get("status")) == 0)
		{
			sendItemAction(tabType, Integer.parseInt((String)itemData.get("id")));
		}
	}

	/**
	 * Builds the friend-request card. A thumbnail is shown only for values above 0, and the
	 * message is optional, with an absent one shown as empty text.
	 */
	private void showFriendDetail(HashMap itemData)
	{
		if(detailView != null)
		{
			ResourceUtil.removeAllChildren(detailView);
			ResourceUtil.removeFromParent(detailView);
			detailView.release();
			detailView = null;
		}
		detailView = (ImageSubView)resourceTable.createView("friend_detail");
		detailView.setEnabled(true);
		overlayView.addView(detailView);
		if(Integer.parseInt((String)itemData.get("thumbnail")) > 0)
		{
			ImageSubView thumbBG = (ImageSubView)resourceTable.createView("friend_thumbnail_window");
			detailView.addView(thumbBG);
			ImageSubView thumbnail = (ImageSubView)resourceTable.createView("friend_thumbnail");
			Bitmap bit = DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.parseInt((String)itemData.get("thumbnail"))));
			thumbnail.setImageBitmap(bit);
			thumbBG.addView(thumbnail);
		}
		TextView label = (TextView)resourceTable.createView("friend_name");
		label.setText(new String(Base64.decode((String)itemData.get("name"), 0)));
		detailView.addView(label);
		label = (TextView)resourceTable.createView("friend_subject");
		label.setText(new String(Base64.decode((String)itemData.get("subject"), 0)));
		detailView.addView(label);
		TextView message = (TextView)resourceTable.createView("friend_message");
		if(itemData.get("message") != null)
		{
			String str = (String)itemData.get("message");
			message.setText(new String(Base64.decode(str, 0)).replace("#n", "\n"));
		}
		else
		{
			message.setText("");
		}
		detailView.addView(message);
		detailView.addView(friendApprovalButton);
		detailView.addView(friendDenyButton);
		// Here the server call is made when "seen" is non-zero.
		if(Integer.parseInt((String)itemData.get("seen")) != 0)
		{
			sendItemAction(tabType, Integer.parseInt((String)itemData.get("id")));
		}
	}

	/**
	 * Builds the trade card. Status 0 shows the "to_" side with complete and cancel buttons; any
	 * other status shows the "from_" side with accept and deny buttons. Each side's appendix list
	 * fills the shared item scroll.
	 */
	private void showTradeDetail(HashMap itemData)
	{
		if(detailView != null)
		{
			ResourceUtil.removeAllChildren(detailView);
			ResourceUtil.removeFromParent(detailView);
			detailView.release();
			detailView = null;
		}
		detailView = (ImageSubView)resourceTable.createView("trade_detail");
		detailView.setEnabled(true);
		overlayView.addView(detailView);
		TextView label;
		if(Integer.parseInt((String)itemData.get("status")) == 0)
		{
			if(Integer.parseInt((String)itemData.get("thumbnail")) != 0)
			{
				ImageSubView thumbBG = (ImageSubView)resourceTable.createView("trade_thumbnail_window");
				detailView.addView(thumbBG);
				ImageSubView thumbnail = (ImageSubView)resourceTable.createView("trade_thumbnail");
				Bitmap bit = DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.parseInt((String)itemData.get("thumbnail"))));
				thumbnail.setImageBitmap(bit);
				thumbBG.addView(thumbnail);
			}
			label = (TextView)resourceTable.createView("trade_name");
			label.setText(new String(Base64.decode((String)itemData.get("to_name"), 0)));
			detailView.addView(label);
			label = (TextView)resourceTable.createView("trade_subject");
			label.setText(new String(Base64.decode((String)itemData.get("to_subject"), 0)));
			detailView.addView(label);
			label = (TextView)resourceTable.createView("trade_message");
			String message = new String(Base64.decode((String)itemData.get("to_message"), 0));
			message = message.replace("#n", "\n");
			label.setText(message);
			detailView.addView(label);
			buildTradeAppendix((ArrayList)itemData.get("to_appendix"), detailView);
			detailView.addView(tradeCompleteButton);
			detailView.addView(tradeCancelButton);
		}
		else
		{
			if(Integer.parseInt((String)itemData.get("thumbnail")) != 0)
			{
				ImageSubView thumbBG = (ImageSubView)resourceTable.createView("trade_thumbnail_window");
				detailView.addView(thumbBG);
				ImageSubView thumbnail = (ImageSubView)resourceTable.createView("trade_thumbnail");
				Bitmap bit = DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.parseInt((String)itemData.get("thumbnail"))));
				thumbnail.setImageBitmap(bit);
				thumbBG.addView(thumbnail);
			}
			label = (TextView)resourceTable.createView("trade_name");
			label.setText(new String(Base64.decode((String)itemData.get("from_name"), 0)));
			detailView.addView(label);
			label = (TextView)resourceTable.createView("trade_subject");
			label.setText(new String(Base64.decode((String)itemData.get("from_subject"), 0)));
			detailView.addView(label);
			label = (TextView)resourceTable.createView("trade_message");
			String message = new String(Base64.decode((String)itemData.get("from_message"), 0));
			message = message.replace("#n", "\n");
			label.setText(message);
			detailView.addView(label);
			buildTradeAppendix((ArrayList)itemData.get("from_appendix"), detailView);
			detailView.addView(tradeAcceptButton);
			detailView.addView(tradeDenyButton);
		}
		// For trades, the server call is made when "seen" is 0.
		if(Integer.parseInt((String)itemData.get("seen")) == 0)
		{
			sendItemAction(tabType, Integer.parseInt((String)itemData.get("id")));
		}
	}

	// Tells the server that the item was read.
	void sendItemAction(int itemType, int itemID)
	{
		// The type follows the tab numbering: 1 friend requests, 2 mail, 3 trades; any other value
		// sends nothing. The id is sent as a decimal string, and retryOrSave runs after each
		// request is queued.
		switch(itemType)
		{
		case 1:
			controller.requestFileRemove(String.format("%d", itemID));
			controller.retryOrSave();
			break;
		case 2:
			controller.requestMailRead(String.format("%d", itemID));
			controller.retryOrSave();
			break;
		case 3:
			controller.requestTradeCancel(String.format("%d", itemID));
			controller.retryOrSave();
			break;
		}
	}

	/**
	 * The shared empty-state label is added to this view; refreshTab detaches it again when it
	 * rebuilds page 0.
	 */
	private void showNoFriendItem()
	{
		String useText = LocalizedStrings.get("friend_no_item");
		emptyLabel.setText(useText);
		addView(emptyLabel);
	}

	private void showNoMessageItem()
	{
		String useText = LocalizedStrings.get("message_no_item");
		emptyLabel.setText(useText);
		addView(emptyLabel);
	}

	private void showNoTradeItem()
	{
		String useText = LocalizedStrings.get("trade_no_item");
		emptyLabel.setText(useText);
		addView(emptyLabel);
	}

	/**
	 * Maps a tab number to its empty-state text; values outside 1 to 3 show nothing.
	 */
	private void showEmptyState(int inTabType)
	{
		switch(inTabType)
		{
		case 1:
			showNoFriendItem();
			break;
		case 2:
			showNoMessageItem();
			break;
		case 3:
			showNoTradeItem();
			break;
		}
	}

	/**
	 * Sets each arrow to the full or dim alpha from APKExpansionFilesDownloaderActivitya according
	 * to the scroll offset. Only the two scroll views created in pauseAll are recognized; any
	 * other scroll leaves the arrows as they are.
	 */
	void updateScrollArrows(ScrollLayout scroll)
	{
		int dimAlpha = APKExpansionFilesDownloaderActivitya.dimAlpha;
		int fullAlpha = APKExpansionFilesDownloaderActivitya.fullAlpha;
		if(scroll == boxScroll)
		{
			// For the box list, the up arrow is bright once the content has scrolled down at all.
			if(boxScroll.getContentOffsetY() > 0)
			{
				boxItemUpArrow.setAlpha(fullAlpha);
			}
			else
			{
				boxItemUpArrow.setAlpha(dimAlpha);
			}
			if(boxScroll.getContentOffsetY() + boxScroll.getRect().height() != boxScroll.getRect().height())
			{
				boxItemDownArrow.setAlpha(fullAlpha);
			}
			else
			{
				boxItemDownArrow.setAlpha(dimAlpha);
			}
		}
		else if(scroll == tradeAppendScroll)
		{
			if(tradeAppendScroll.getContentOffsetY() <= 0)
			{
				tradeAppendUpArrow.setAlpha(fullAlpha);
			}
			else
			{
				tradeAppendUpArrow.setAlpha(dimAlpha);
			}
			if(tradeAppendScroll.getContentOffsetY() * tradeAppendScroll.getRect().height() < tradeAppendScroll.getRect().height())
			{
				tradeAppendDownArrow.setAlpha(fullAlpha);
			}
		}
	}

	@Override
	public void pauseAll()
	{
		// Builds the whole screen and resets tab, modal, page and pending state to 0. Because it
		// replaces the controller, the views and the maps, anything built before this call is no
		// longer referenced by these fields.
		super.pauseAll();
		controller = new GameConnection();
		controller.listener = controllerListener;
		Rect bgRect = RootViewController.getClipRect();
		// Without a clip rectangle, the view keeps its existing layout parameters.
		if(bgRect != null)
		{
			setLayoutParams(ResourceUtil.createLayoutParamsFromRect(bgRect));
		}
		tabType = 0;
		modalState = 0;
		pageOffset = 0;
		pendingAction = 0;
		backgroundView = (ImageSubView)resourceTable.createView("bg");
		addView(backgroundView);
		infoBox = new InfoView(getContext());
		infoBox.setText(LocalizedStrings.get("info_message_box"));
		addView(infoBox);
		backButton = (TouchButton)resourceTable.createView("back");
		backButton.setDelegate(buttonDelegate);
		addView(backButton);
		ImageSubView unreadIcon = (ImageSubView)resourceTable.createView("unread_bg");
		addView(unreadIcon);
		unreadCountLabel = (TextView)resourceTable.createView("unread_number");
		// Gravity 5 is Gravity.RIGHT, so the unread count is right-aligned.
		unreadCountLabel.setGravity(5);
		addView(unreadCountLabel);
		ImageSubView bgBox = (ImageSubView)resourceTable.createView("box_bg");
		bgBox.setEnabled(true);
		addView(bgBox);
		boxScroll = (ScrollLayout)resourceTable.createView("box_scroll");
		boxScroll.scrollListener = scrollListener;
		bgBox.addView(boxScroll);
		boxItemUpArrow = (ImageSubView)resourceTable.createView("box_item_up");
		boxItemDownArrow = (ImageSubView)resourceTable.createView("box_item_down");
		bgBox.addView(boxItemUpArrow);
		bgBox.addView(boxItemDownArrow);
		// The trade item scroll and its arrows are created here but not attached;
		// buildTradeAppendix attaches them to each trade card.
		tradeAppendScroll = (ScrollLayout)resourceTable.createView("trade_append");
		tradeAppendScroll.scrollListener = scrollListener;
		tradeAppendUpArrow = (ImageSubView)resourceTable.createView("trade_append_up");
		tradeAppendDownArrow = (ImageSubView)resourceTable.createView("trade_append_down");
		overlayView = new TouchButton(getContext()).withFrame(RootViewController.getScreenRect());
		// Alpha 128 of 255 dims the screen behind a detail card to about half.
		overlayView.setBackgroundColor(Color.argb(128, 0, 0, 0));
		overlayView.pressedScale = 1.000000F;
		boxMoreButton = (TouchButton)resourceTable.createView("box_item_more_button");
		boxMoreButton.setDelegate(buttonDelegate);
		// Detail buttons are created once and reused by every card, so their delegate is set only
		// here.
		messageReplyButton = (TouchButton)resourceTable.createView("message_message_reply");
		messageReplyButton.setDelegate(buttonDelegate);
		messageDeleteButton = (TouchButton)resourceTable.createView("message_message_delete");
		messageDeleteButton.setDelegate(buttonDelegate);
		messageBackButton = (TouchButton)resourceTable.createView("message_message_back_center");
		messageBackButton.setDelegate(buttonDelegate);
		tradeCompleteButton = (TouchButton)resourceTable.createView("trade_button_complete");
		tradeCompleteButton.setDelegate(buttonDelegate);
		tradeCancelButton = (TouchButton)resourceTable.createView("trade_button_cancel");
		tradeCancelButton.setDelegate(buttonDelegate);
		tradeAcceptButton = (TouchButton)resourceTable.createView("trade_button_accept");
		tradeAcceptButton.setDelegate(buttonDelegate);
		tradeDenyButton = (TouchButton)resourceTable.createView("trade_button_deny");
		tradeDenyButton.setDelegate(buttonDelegate);
		friendApprovalButton = (TouchButton)resourceTable.createView("friend_button_approval");
		friendApprovalButton.setDelegate(buttonDelegate);
		friendDenyButton = (TouchButton)resourceTable.createView("friend_button_deny");
		friendDenyButton.setDelegate(buttonDelegate);
		friendSwitch = (SelectableGroupView)resourceTable.createView("friend_switch");
		friendSwitch.pressedScale = 1.000000F;
		friendSwitch.setDelegate(buttonDelegate);
		addView(friendSwitch);
		messageSwitch = (SelectableGroupView)resourceTable.createView("message_switch");
		messageSwitch.pressedScale = 1.000000F;
		messageSwitch.setDelegate(buttonDelegate);
		addView(messageSwitch);
		tradeSwitch = (SelectableGroupView)resourceTable.createView("trade_switch");
		tradeSwitch.pressedScale = 1.000000F;
		tradeSwitch.setDelegate(buttonDelegate);
		addView(tradeSwitch);
		// All three switches share one list, which ties them into a single group for selection.
		ArrayList cluster = new ArrayList();
		cluster.add(friendSwitch);
		cluster.add(messageSwitch);
		cluster.add(tradeSwitch);
		friendSwitch.groupViews = cluster;
		messageSwitch.groupViews = cluster;
		tradeSwitch.groupViews = cluster;
		emptyLabel = (TextView)resourceTable.createView("box_empty_label");
		// Color 0 is fully transparent, and gravity 17 is Gravity.CENTER.
		emptyLabel.setBackgroundColor(0);
		emptyLabel.setGravity(17);
		emptyLabel.setClickable(false);
		// Fresh maps and list, so a repeated pauseAll starts with no rows or status buttons.
		itemViews = new HashMap();
		itemData = new HashMap();
		statusButtons = new ArrayList();
	}

	// Requests the list page of the given tab from the server.
	void performAction(int actionType)
	{
		switch(actionType)
		{
		case 1:
			controller.requestFriendRequestList(pageOffset);
			controller.retryOrSave();
			break;
		case 2:
			controller.requestMailList(pageOffset);
			controller.retryOrSave();
			break;
		case 3:
			controller.requestTradeList(pageOffset);
			controller.retryOrSave();
			break;
		}
	}

	/**
	 * Page 0 clears every row, cached item, the empty label and any open overlay, then scrolls to
	 * the top before loading. A later page only detaches the "more" button, so the new rows can
	 * follow the old ones.
	 */
	void refreshTab(int inTabType)
	{
		if(pageOffset == 0)
		{
			if(itemViews != null)
			{
				Collection viewList = itemViews.values();
				if(viewList != null)
				{
					Iterator iter = viewList.iterator();
					while(true)
					{
						if(!iter.hasNext())
						{
							break;
						}
						View tmpView = (View)iter.next();
						ResourceUtil.removeFromParent(tmpView);
					}
				}
			}
			itemViews.clear();
			itemData.clear();
			ResourceUtil.removeFromParent(emptyLabel);
			ResourceUtil.removeFromParent(overlayView);
			boxScroll.scrollToPoint(new Point(0, 0), false);
		}
		else
		{
			ResourceUtil.removeFromParent(boxMoreButton);
		}
		// The tab number picks the loader; each loader reads its own key of listData.
		switch(inTabType)
		{
		case 1:
			loadFriendList();
			break;
		case 2:
			loadMailBox();
			break;
		case 3:
			loadTradeList();
			break;
		}
		// Runs the queued follow-up once: 2 shows a dialog with tag 105, which is a timed modal
		// because 105 / 100 = 1, and 3 shows a plain OK notice. Every path resets pendingAction to
		// 0.
		switch(pendingAction)
		{
		case 1:
			pendingAction = 0;
			break;
		case 2:
			pendingAction = 0;
			HashMap map = new HashMap();
			map.put("text", LocalizedStrings.get("notice_accept"));
			map.put("tag", String.format("%d", 105));
			showDialog(map);
			break;
		case 3:
			pendingAction = 0;
			addView(ModalView.showOk(LocalizedStrings.get("input_ngtext")));
			break;
		default:
			pendingAction = 0;
		}
		// Arrow state is refreshed last, after the new content size is set.
		updateScrollArrows(boxScroll);
	}

	/**
	 * Lays out one page of friend requests. The first row of a later page starts one row height
	 * below the current content end, leaving a gap where the "more" button stood.
	 */
	private void loadFriendList()
	{
		ArrayList list = (ArrayList)listData.get("friend_request");
		int offset = 0;
		if(pageOffset == 0)
		{
			if(list == null || list.size() == 0)
			{
				// Only an empty first page shows the empty-state text; an empty later page adds
				// nothing.
				showEmptyState(tabType);
			}
		}
		else if(pageOffset > 0)
		{
			offset = boxScroll.getContentSize().height() + resourceTable.getBounds("box_item").height();
		}
		// The unread count comes from the saved "FriendNumber" value, not from this page.
		unreadCountLabel.setText(String.format("%d ", SaveDataManager.getInstance().getIntVariable("FriendNumber")));
		if(list != null)
		{
			Iterator iter = list.iterator();
			while(true)
			{
				if(!iter.hasNext())
				{
					break;
				}
				TouchButton button;
				HashMap item = (HashMap)iter.next();
				button = (TouchButton)resourceTable.createView("box_item");
				// Keeps the layout's left edge and size but moves the row to the running offset.
				Rect boxFrame = new Rect(button.getRect().left, offset, button.getRect().left + button.getRect().width(), offset + button.getRect().height());
				button.setFrame(boxFrame);
				button.setDelegate(buttonDelegate);
				button.setTag(Integer.parseInt((String)item.get("id")));
				boxScroll.addView(button);
				itemViews.put(item.get("id"), button);
				HashMap data = (HashMap)item.clone();
				itemData.put(item.get("id"), data);
				// This tab draws a thumbnail for any value of 0 or more.
				if(Integer.parseInt((String)item.get("thumbnail")) >= 0)
				{
					ImageSubView thumbBG = (ImageSubView)resourceTable.createView("box_item_thumbnail_window");
					button.addView(thumbBG);
					ImageSubView thumbnail = (ImageSubView)resourceTable.createView("box_item_thumbnail");
					Bitmap bit = DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.parseInt((String)item.get("thumbnail"))));
					thumbnail.setImageBitmap(bit);
					thumbBG.addView(thumbnail);
				}
				ImageSubView envelope = (ImageSubView)resourceTable.createView("box_item_mail");
				button.addView(envelope);
				// The name is shown when "type" is absent or not 0.
				if(item.get("type") == null || Integer.parseInt((String)item.get("type")) != 0)
				{
					TextView name = (TextView)resourceTable.createView("box_item_name");
					name.setText(new String(Base64.decode((String)item.get("name"), 0)));
					button.addView(name);
				}
				TextView subject = (TextView)resourceTable.createView("box_item_subject");
				subject.setText(new String(Base64.decode((String)item.get("subject"), 0)));
				button.addView(subject);
				// A non-zero "seen" adds a badge tagged 1; updateItemState later finds and removes
				// it by that non-zero tag.
				if(Integer.parseInt((String)item.get("seen")) != 0)
				{
					ImageSubView tmpImg = (ImageSubView)resourceTable.createView("box_item_new");
					tmpImg.setTag(Integer.valueOf(1));
					button.addView(tmpImg);
				}
				offset += button.getRect().height();
			}
		}
		// More pages exist when the rows covered so far are fewer than the total. Example: limit
		// 20, total 45, page 0 gives 20 < 45, so a button is shown; page 2 gives 60 < 45, so none
		// is shown.
		if((pageOffset + 1) * Integer.parseInt((String)listData.get("limit_num")) < Integer.parseInt((String)listData.get("all_num")))
		{
			if(Integer.parseInt((String)listData.get("all_num")) + (Integer.parseInt((String)listData.get("limit_num")) - (0 - pageOffset)) >= Integer.parseInt((String)listData.get("limit_num")))
			{
				int temp = Integer.parseInt((String)listData.get("limit_num"));
			}
			// Right-aligns the button to the row width.
			int xPos = (int)(resourceTable.getBounds("box_item").width() - boxMoreButton.getRect().width() - 0.5);
			boxMoreButton.setFrame(new Rect(xPos, offset, xPos + boxMoreButton.getRect().width(), offset + boxMoreButton.getRect().height()));
			boxScroll.addView(boxMoreButton);
			// Reserves a full row height for the button, so the content size covers it.
			offset += resourceTable.getBounds("box_item").height();
		}
		// The content height equals the bottom edge of the last row, or of the button row when one
		// was added.
		boxScroll.setContentSize((float)boxScroll.getRect().width(), (float)offset);
		boxScroll.setEnabled(true);
	}

	/**
	 * Same layout as the friend list, using the "mail" rows and the "MessageNumber" count. A
	 * thumbnail shows only for values above 0, the name from "from_name" only for type 0, and the
	 * badge when "status" is non-zero.
	 */
	private void loadMailBox()
	{
		ArrayList list = (ArrayList)listData.get("mail");
		int offset = 0;
		if(pageOffset == 0)
		{
			if(list == null || list.size() == 0)
			{
				showEmptyState(tabType);
			}
		}
		else if(pageOffset > 0)
		{
			offset = boxScroll.getContentSize().height() + resourceTable.getBounds("box_item").height();
		}
		unreadCountLabel.setText(String.format("%d ", SaveDataManager.getInstance().getIntVariable("MessageNumber")));
		if(list != null)
		{
			Iterator iter = list.iterator();
			while(true)
			{
				if(!iter.hasNext())
				{
					break;
				}
				TouchButton button;
				HashMap item = (HashMap)iter.next();
				button = (TouchButton)resourceTable.createView("box_item");
				Rect boxFrame = new Rect(button.getRect().left, offset, button.getRect().left + button.getRect().width(), offset + button.getRect().height());
				button.setFrame(boxFrame);
				button.setDelegate(buttonDelegate);
				button.setTag(Integer.parseInt((String)item.get("id")));
				boxScroll.addView(button);
				itemViews.put(item.get("id"), button);
				HashMap data = (HashMap)item.clone();
				itemData.put(item.get("id"), data);
				if(Integer.parseInt((String)item.get("thumbnail")) > 0)
				{
					ImageSubView thumbBG = (ImageSubView)resourceTable.createView("box_item_thumbnail_window");
					button.addView(thumbBG);
					ImageSubView thumbnail = (ImageSubView)resourceTable.createView("box_item_thumbnail");
					Bitmap bit = DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.parseInt((String)item.get("thumbnail"))));
					thumbnail.setImageBitmap(bit);
					thumbBG.addView(thumbnail);
				}
				ImageSubView envelope = (ImageSubView)resourceTable.createView("box_item_mail");
				button.addView(envelope);
				if(Integer.parseInt((String)item.get("type")) == 0)
				{
					TextView name = (TextView)resourceTable.createView("box_item_name");
					name.setText(new String(Base64.decode((String)item.get("from_name"), 0)));
					button.addView(name);
				}
				TextView subject = (TextView)resourceTable.createView("box_item_subject");
				subject.setText(new String(Base64.decode((String)item.get("subject"), 0)));
				button.addView(subject);
				if(Integer.parseInt((String)item.get("status")) != 0)
				{
					ImageSubView tmpImg = (ImageSubView)resourceTable.createView("box_item_new");
					tmpImg.setTag(Integer.valueOf(1));
					button.addView(tmpImg);
				}
				offset += button.getRect().height();
			}
		}
		// Same paging test as the friend list, e.g. limit 10, total 25, page 1 gives 20 < 25, so
		// the button appears.
		if((pageOffset + 1) * Integer.parseInt((String)listData.get("limit_num")) < Integer.parseInt((String)listData.get("all_num")))
		{
			int temp = Integer.parseInt((String)listData.get("all_num")) + (Integer.parseInt((String)listData.get("limit_num")) - pageOffset * 0);
			if(temp < Integer.parseInt((String)listData.get("limit_num")))
			{
				temp = Integer.parseInt((String)listData.get("limit_num"));
			}
			int xPos = (int)(resourceTable.getBounds("box_item").width() - boxMoreButton.getRect().width() + 0.5);
			boxMoreButton.setFrame(new Rect(xPos, offset, boxMoreButton.getRect().width() + xPos, boxMoreButton.getRect().height() + offset));
			boxScroll.addView(boxMoreButton);
			offset += resourceTable.getBounds("box_item").height();
		}
		boxScroll.setContentSize((float)boxScroll.getRect().width(), (float)offset);
		boxScroll.setEnabled(true);
	}

	/**
	 * Same layout for "trade" rows with the "TradeNumber" count; the badge depends on "seen".
	 */
	private void loadTradeList()
	{
		ArrayList list = (ArrayList)listData.get("trade");
		int offset = 0;
		if(pageOffset == 0)
		{
			if(list == null || list.size() == 0)
			{
				showEmptyState(tabType);
			}
		}
		else if(pageOffset > 0)
		{
			offset = boxScroll.getContentSize().height() + resourceTable.getBounds("box_item").height();
		}
		unreadCountLabel.setText(String.format("%d ", SaveDataManager.getInstance().getIntVariable("TradeNumber")));
		if(list != null)
		{
			Iterator iter = list.iterator();
			while(true)
			{
				if(!iter.hasNext())
				{
					break;
				}
				TouchButton button;
				HashMap item = (HashMap)iter.next();
				button = (TouchButton)resourceTable.createView("box_item");
				Rect boxFrame = new Rect(button.getRect().left, offset, button.getRect().left + button.getRect().width(), offset + button.getRect().height());
				button.setFrame(boxFrame);
				button.setDelegate(buttonDelegate);
				button.setTag(Integer.parseInt((String)item.get("id")));
				boxScroll.addView(button);
				itemViews.put(item.get("id"), button);
				HashMap data = (HashMap)item.clone();
				itemData.put(item.get("id"), data);
				if(Integer.parseInt((String)item.get("thumbnail")) > 0)
				{
					ImageSubView thumbBG = (ImageSubView)resourceTable.createView("box_item_thumbnail_window");
					button.addView(thumbBG);
					ImageSubView thumbnail = (ImageSubView)resourceTable.createView("box_item_thumbnail");
					Bitmap bit = DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.parseInt((String)item.get("thumbnail"))));
					thumbnail.setImageBitmap(bit);
					thumbBG.addView(thumbnail);
				}
				ImageSubView envelope = (ImageSubView)resourceTable.createView("box_item_mail");
				button.addView(envelope);
				// Status 1 rows show the sender's "from_" name and subject; every other status
				// shows the "to_" pair.
				if(Integer.parseInt((String)item.get("status")) != 1)
				{
					TextView name = (TextView)resourceTable.createView("box_item_name");
					name.setText(new String(Base64.decode((String)item.get("to_name"), 0)));
					button.addView(name);
					TextView subject = (TextView)resourceTable.createView("box_item_subject");
					subject.setText(new String(Base64.decode((String)item.get("to_subject"), 0)));
					button.addView(subject);
				}
				else
				{
					TextView name = (TextView)resourceTable.createView("box_item_name");
					name.setText(new String(Base64.decode((String)item.get("from_name"), 0)));
					button.addView(name);
					TextView subject = (TextView)resourceTable.createView("box_item_subject");
					subject.setText(new String(Base64.decode((String)item.get("from_subject"), 0)));
					button.addView(subject);
				}
				if(Integer.parseInt((String)item.get("seen")) != 0)
				{
					ImageSubView tmpImg = (ImageSubView)resourceTable.createView("box_item_new");
					tmpImg.setTag(Integer.valueOf(1));
					button.addView(tmpImg);
				}
				offset += button.getRect().height();
			}
		}
		if((pageOffset + 1) * Integer.parseInt((String)listData.get("limit_num")) < Integer.parseInt((String)listData.get("all_num")))
		{
			int temp = Integer.parseInt((String)listData.get("all_num")) + (Integer.parseInt((String)listData.get("limit_num")) + pageOffset);
			if(temp <= Integer.parseInt((String)listData.get("limit_num")))
			{
				temp = Integer.parseInt((String)listData.get("limit_num"));
			}
			int xPos = (int)(resourceTable.getBounds("box_item").width() - boxMoreButton.getRect().width() - 0.5);
			boxMoreButton.setFrame(new Rect(xPos, offset, boxMoreButton.getRect().width() + xPos, boxMoreButton.getRect().height() + offset));
			boxScroll.addView(boxMoreButton);
			offset += resourceTable.getBounds("box_item").height();
		}
		boxScroll.setContentSize((float)boxScroll.getRect().width(), (float)offset);
		boxScroll.setEnabled(true);
	}

	/**
	 * Empties and detaches the overlay, builds the card for the given tab, then puts the overlay
	 * back on top. The info box and back button are raised above it so they stay visible and
	 * reachable.
	 */
	void showDetail(int typeOfList, HashMap itemData)
	{
		ResourceUtil.removeFromParent(overlayView);
		ResourceUtil.removeAllChildren(overlayView);
		switch(typeOfList)
		{
		case 1:
			showFriendDetail(itemData);
			break;
		case 2:
			showMessageDetail(itemData);
			break;
		case 3:
			showTradeDetail(itemData);
			break;
		}
		addView(overlayView);
		infoBox.bringToFront();
		backButton.bringToFront();
		// Each overlay child grows from half to full size around the overlay's center over 100 ms.
		int index = 0;
		while(index < overlayView.getChildCount())
		{
			if(overlayView.getChildAt(index) != null)
			{
				ScaleAnimation scaleAnimation = new ScaleAnimation(0.500000F, 1.000000F, 0.500000F, 1.000000F, overlayView.getRect().width() / 2, overlayView.getRect().height() / 2);
				scaleAnimation.setDuration(100);
				overlayView.getChildAt(index).startAnimation(scaleAnimation);
			}
			index++;
		}
		// Marks the detail as open and lets the overlay take touches.
		modalState = 1;
		overlayView.setEnabled(true);
	}

	/**
	 * If the selected item's "seen" value parses to 0 or more, the first child of the row with a
	 * non-zero Integer tag, which is the new-badge, is removed. The cached row data then takes the
	 * selected item's "seen" value. A missing row or cache entry is skipped.
	 */
	private void updateItemSeen(int itemID)
	{
		if(Integer.parseInt((String)selectedItem.get("seen")) >= 0)
		{
			if(itemViews.get(String.format("%d", itemID)) != null)
			{
				TouchButton button = (TouchButton)itemViews.get(String.format("%d", itemID));
				int index = 0;
				while(index < button.getChildCount())
				{
					View subView = button.getChildAt(index);
					if(subView != null)
					{
						if(subView.getTag() != null)
						{
							if(((Integer)subView.getTag()).intValue() != 0)
							{
								ResourceUtil.removeFromParent(subView);
								break;
							}
						}
					}
					index++;
				}
			}
			if(itemData.get(String.format("%d", itemID)) != null)
			{
				HashMap data = (HashMap)itemData.get(String.format("%d", itemID));
				data.put("seen", selectedItem.get("seen"));
			}
		}
	}

	/**
	 * Same as updateItemSeen, but driven by and copying the "status" field.
	 */
	private void updateItemStatus(int itemID)
	{
		if(Integer.parseInt((String)selectedItem.get("status")) >= 0)
		{
			if(itemViews.get(String.format("%d", itemID)) != null)
			{
				TouchButton button = (TouchButton)itemViews.get(String.format("%d", itemID));
				int index = 0;
				while(index < button.getChildCount())
				{
					View subView = button.getChildAt(index);
					if(subView != null)
					{
						if(subView.getTag() != null)
						{
							if(((Integer)subView.getTag()).intValue() != 0)
							{
								ResourceUtil.removeFromParent(subView);
								break;
							}
						}
					}
					index++;
				}
			}
			if(itemData.get(String.format("%d", itemID)) != null)
			{
				HashMap data = (HashMap)itemData.get(String.format("%d", itemID));
				data.put("status", selectedItem.get("status"));
			}
		}
	}

	/**
	 * Tab 1 and tab 3 update by "seen" and tab 2 by "status", matching which field each loader
	 * uses for its badge.
	 */
	void updateItemState(int itemType, int itemID)
	{
		switch(itemType)
		{
		case 1:
			updateItemSeen(itemID);
			break;
		case 2:
			updateItemStatus(itemID);
			break;
		case 3:
			updateItemSeenState(itemID);
			break;
		}
	}

	/**
	 * Same steps as updateItemSeen, used for tab 3.
	 */
	private void updateItemSeenState(int itemID)
	{
		if(Integer.parseInt((String)selectedItem.get("seen")) >= 0)
		{
			if(itemViews.get(String.format("%d", itemID)) != null)
			{
				TouchButton button = (TouchButton)itemViews.get(String.format("%d", itemID));
				int index = 0;
				while(index < button.getChildCount())
				{
					View child = button.getChildAt(index);
					if(child != null)
					{
						if(child.getTag() != null)
						{
							if(((Integer)child.getTag()).intValue() != 0)
							{
								ResourceUtil.removeFromParent(child);
								break;
							}
						}
					}
					index++;
				}
			}
			if(itemData.get(String.format("%d", itemID)) != null)
			{
				HashMap data = (HashMap)itemData.get(String.format("%d", itemID));
				data.put("seen", selectedItem.get("seen"));
			}
		}
	}

	/**
	 * Tab 3 opens a TradeSendView in mode 1 on the selected item. Every tab then closes the
	 * detail: the overlay is disabled and detached, and modalState returns to 0.
	 */
	final void openSelectionModal(int inTabType, int itemIndex)
	{
		switch(inTabType)
		{
		case 3:
			TradeSendView modalView = new TradeSendView(getContext()).open(selectedItem, 1);
			modalView.setInputModalViewDelegate(inputModalDelegate);
			RootViewController.getInstance().onViewVisibilityChanged(modalView, true);
			break;
		}
		overlayView.setEnabled(false);
		ResourceUtil.removeFromParent(overlayView);
		modalState = 0;
	}

	/**
	 * Tab 1 opens the input view in mode 4 and tab 2 in mode 5, both on the selected item and
	 * reporting to inputModalDelegate. The detail is closed in every case.
	 */
	final void openInputModal(int inTabType, int itemIndex)
	{
		Context context = getContext();
		switch(inTabType)
		{
		case 1:
			TradeSendView modalView = new TradeSendView(context).open(selectedItem, 4);
			modalView.setInputModalViewDelegate(inputModalDelegate);
			RootViewController.getInstance().onViewVisibilityChanged(modalView, true);
			break;
		case 2:
			modalView = new TradeSendView(context).open(selectedItem, 5);
			modalView.setInputModalViewDelegate(inputModalDelegate);
			RootViewController.getInstance().onViewVisibilityChanged(modalView, true);
			break;
		}
		overlayView.setEnabled(false);
		ResourceUtil.removeFromParent(overlayView);
		modalState = 0;
	}

	/**
	 * Sends the mail and marks data as changed; the overlay and modalState are left untouched.
	 */
	final void sendMessage(String recipient, String message, String name)
	{
		controller.requestSendMail(recipient, message, name);
		controller.retryOrSave();
		dataChanged = true;
	}

	/**
	 * Only type 2 sends a request, with the current page. Every call closes the detail, including
	 * calls with types that send nothing.
	 */
	final void sendTradeCommand(int tradeType, int itemID)
	{
		switch(tradeType)
		{
		case 2:
			controller.requestMailThread(String.format("%d", itemID), pageOffset);
			controller.retryOrSave();
			break;
		}
		overlayView.setEnabled(false);
		ResourceUtil.removeFromParent(overlayView);
		modalState = 0;
	}

	/**
	 * Only type 1 sends a request and marks data as changed; the detail is closed for any type.
	 */
	final void sendItemCommand(int commandType, int itemID)
	{
		switch(commandType)
		{
		case 1:
			controller.requestFileItem(String.format("%d", itemID), pageOffset);
			controller.retryOrSave();
			dataChanged = true;
			break;
		}
		overlayView.setEnabled(false);
		ResourceUtil.removeFromParent(overlayView);
		modalState = 0;
	}

	/**
	 * Only type 3 sends a request; the detail closes for any type.
	 */
	final void sendAcceptAction(int actionType, int itemID)
	{
		switch(actionType)
		{
		case 3:
			controller.requestTradeDetail(String.format("%d", itemID), pageOffset);
			controller.retryOrSave();
			dataChanged = true;
			break;
		}
		overlayView.setEnabled(false);
		ResourceUtil.removeFromParent(overlayView);
		modalState = 0;
	}

	/**
	 * Only type 1 sends a request; the detail closes for any type.
	 */
	final void sendMailAction(int mailType, int itemID)
	{
		switch(mailType)
		{
		case 1:
			controller.requestFriendMessagePage(String.format("%d", itemID), pageOffset);
			controller.retryOrSave();
			dataChanged = true;
			break;
		}
		overlayView.setEnabled(false);
		ResourceUtil.removeFromParent(overlayView);
		modalState = 0;
	}

	/**
	 * Only type 3 sends a request; the detail closes for any type.
	 */
	final void sendFriendAction(int actionType, int itemID)
	{
		switch(actionType)
		{
		case 3:
			controller.requestTradeOffsetAlt2(String.format("%d", itemID), pageOffset);
			controller.retryOrSave();
			dataChanged = true;
			break;
		}
		overlayView.setEnabled(false);
		ResourceUtil.removeFromParent(overlayView);
		modalState = 0;
	}

	/**
	 * Only type 3 sends a request; the detail closes for any type.
	 */
	final void sendMessageAction(int actionType, int itemID)
	{
		switch(actionType)
		{
		case 3:
			controller.requestTradeOffsetAlt(String.format("%d", itemID), pageOffset);
			controller.retryOrSave();
			dataChanged = true;
			break;
		}
		overlayView.setEnabled(false);
		ResourceUtil.removeFromParent(overlayView);
		modalState = 0;
	}

	/**
	 * Only type 3 sends, and it keeps the trade list in appendixData before the request. Unlike
	 * the other send methods, it leaves the overlay and modalState alone.
	 */
	final void submitTrade(int tradeType, int itemID, String recipient, String message, ArrayList tradeData)
	{
		switch(tradeType)
		{
		case 3:
			appendixData = tradeData;
			controller.requestTradeReply(String.format("%d", itemID), recipient, message, tradeData);
			controller.retryOrSave();
			dataChanged = true;
			break;
		}
	}

	@Override
	public void release()
	{
		// Status buttons are recycled before the list is dropped, the same way buildTradeAppendix
		// clears them.
		if(statusButtons != null)
		{
			Iterator iter = statusButtons.iterator();
			while(true)
			{
				if(!iter.hasNext())
				{
					statusButtons.clear();
					statusButtons = null;
					break;
				}
				TouchButton button = (TouchButton)iter.next();
				button.recycle();
			}
		}
		if(appendixData != null)
		{
			appendixData.clear();
			appendixData = null;
		}
		// Breaks the shared group list on each switch before dropping the switch.
		if(friendSwitch != null)
		{
			friendSwitch.groupViews = null;
			friendSwitch = null;
		}
		if(messageSwitch != null)
		{
			messageSwitch.groupViews = null;
			messageSwitch = null;
		}
		if(tradeSwitch != null)
		{
			tradeSwitch.groupViews = null;
			tradeSwitch = null;
		}
		if(infoBox != null)
		{
			infoBox.release();
			infoBox = null;
		}
		if(controller != null)
		{
			// Clears the connection's state before dropping it, so this view no longer holds it.
			controller.clearState();
			controller = null;
		}
		if(resourceTable != null)
		{
			resourceTable = null;
		}
		if(titleLabel == null)
		{
			titleLabel = null;
		}
		if(unreadCountLabel == null)
		{
			unreadCountLabel = null;
		}
		if(emptyLabel == null)
		{
			emptyLabel = null;
		}
		// Views and buttons are released or recycled one by one, and each field is nulled; the
		// null checks let release run after a partial pauseAll or a second time.
		if(backgroundView != null)
		{
			backgroundView.release();
			backgroundView = null;
		}
		if(boxScroll != null)
		{
			boxScroll.reset();
			boxScroll = null;
		}
		if(tradeAppendScroll != null)
		{
			tradeAppendScroll.reset();
			tradeAppendScroll = null;
		}
		if(detailView != null)
		{
			detailView.release();
			detailView = null;
		}
		if(boxItemUpArrow != null)
		{
			boxItemUpArrow.release();
			boxItemUpArrow = null;
		}
		if(boxItemDownArrow != null)
		{
			boxItemDownArrow.release();
			boxItemDownArrow = null;
		}
		if(tradeAppendUpArrow != null)
		{
			tradeAppendUpArrow.release();
			tradeAppendUpArrow = null;
		}
		if(tradeAppendDownArrow != null)
		{
			tradeAppendDownArrow.release();
			tradeAppendDownArrow = null;
		}
		if(overlayView != null)
		{
			overlayView.recycle();
			overlayView = null;
		}
		if(messageReplyButton != null)
		{
			messageReplyButton.recycle();
			messageReplyButton = null;
		}
		if(messageDeleteButton != null)
		{
			messageDeleteButton.recycle();
			messageDeleteButton = null;
		}
		if(messageBackButton != null)
		{
			messageBackButton.recycle();
			messageBackButton = null;
		}
		if(friendApprovalButton != null)
		{
			friendApprovalButton.recycle();
			friendApprovalButton = null;
		}
		if(friendDenyButton != null)
		{
			friendDenyButton.recycle();
			friendDenyButton = null;
		}
		if(tradeAcceptButton != null)
		{
			tradeAcceptButton.recycle();
			tradeAcceptButton = null;
		}
		if(tradeDenyButton != null)
		{
			tradeDenyButton.recycle();
			tradeDenyButton = null;
		}
		if(tradeCompleteButton != null)
		{
			tradeCompleteButton.recycle();
			tradeCompleteButton = null;
		}
		if(tradeCancelButton != null)
		{
			tradeCancelButton.recycle();
			tradeCancelButton = null;
		}
		if(boxMoreButton != null)
		{
			boxMoreButton.recycle();
			boxMoreButton = null;
		}
		if(backButton != null)
		{
			backButton.recycle();
			backButton = null;
		}
		// The base release runs last, after every field owned here is torn down.
		super.release();
	}

	@Override
	public void onAttachedToWindow()
	{
		// Runs only on the first attach; later re-attaches keep the current tab.
		if(!attached)
		{
			attached = true;
			// With no tab chosen, the first tab with a positive saved count wins, checked in the
			// order mail, friend requests, trades; mail is the fallback when all counts are 0.
			if(tabType == 0)
			{
				if(SaveDataManager.getInstance().getIntVariable("MessageNumber") > 0)
				{
					messageSwitch.select();
				}
				else if(SaveDataManager.getInstance().getIntVariable("FriendNumber") > 0)
				{
					friendSwitch.select();
				}
				else if(SaveDataManager.getInstance().getIntVariable("TradeNumber") > 0)
				{
					tradeSwitch.select();
				}
				else
				{
					messageSwitch.select();
				}
			}
			else if(tabType > 0)
			{
				// A preset tab reselects its own switch; an unknown positive value falls back to
				// mail.
				switch(tabType)
				{
				case 1:
					friendSwitch.select();
					break;
				case 2:
					messageSwitch.select();
					break;
				case 3:
					tradeSwitch.select();
					break;
				default:
					messageSwitch.select();
					break;
				}
			}
		}
	}

}
