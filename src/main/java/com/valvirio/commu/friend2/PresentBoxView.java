/*
 * Shows a paged box of received presents, opens a detail overlay for one present with its list of
 * attached rewards, and sends gift requests for the list, opening, accepting, receiving, detail
 * and mail. pauseAll builds every child view from the i_present.csv layout, and onAttachedToWindow
 * then asks requestB for the gift list of page selectedIndex. refreshBox and refreshBoxItems turn
 * presentData into rows, kept in boxItemViews and presentsById under each present's id string.
 * showOverlay fills the overlay through showPresentDetail and populateAppendix and sets state to
 * 1; requestAccept and requestReceive send their request on requestA and close it again, as does
 * showSelectDialog after opening a TradeSendView. checkItemLimits checks each reward against its
 * cap and, only when all fit, writes the rewards into SaveDataManager; canReceiveAll and
 * getAllItem are built on it.
 */
package com.valvirio.commu.friend2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.Material;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.card.ui.Card;
import com.valvirio.colosseum.CharacterChangeView;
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
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jp.co.fentevan.payment.RootViewController;

/**
 * Extends BaseLayout, whose pauseAll and release are overridden below to build and tear down every
 * child view.
 */
public class PresentBoxView extends BaseLayout
{
	private ButtonDelegate buttonListener;
	private HuntListener scrollListener;
	private ScrollListener scrollDelegate;
	private TradeRequestCallbacks modalDelegate;
	private ViewListener modalViewDelegate;
	/**
	 * Connection for the per-action requests: mail, accept, receive, detail and delete requests
	 * all go through it.
	 */
	private GameConnection requestA;
	/**
	 * Used only for the gift-list request in dispatchEvent, so listing runs on a connection of its
	 * own.
	 */
	private GameConnection requestB;
	/**
	 * Scroller holding one row per present plus the more button; its content height is the sum of
	 * the row heights laid out in refreshBoxItems.
	 */
	private ScrollLayout boxScroll;
	/**
	 * Detail panel inside the overlay, rebuilt for each present shown; showPresentDetail releases
	 * the previous one first.
	 */
	private ImageSubView detailView;
	private ImageSubView boxUpButton;
	private ImageSubView boxDownButton;
	/**
	 * Reward list scroller; pauseAll does not attach it, populateAppendix moves it into each new
	 * detail panel.
	 */
	private ScrollLayout appendScroll;
	private ImageSubView appendUpButton;
	private ImageSubView appendDownButton;
	private TextView subjectView;
	private TextView messageView;
	/**
	 * Row views keyed by the present id string as it arrives in the present map; read by
	 * updateSeenFlag and emptied on a page-0 refresh.
	 */
	private HashMap boxItemViews;
	/**
	 * Present maps under the same id-string keys as boxItemViews; getAllItem walks it to pick a
	 * present to receive.
	 */
	HashMap presentsById;
	private TextView emptyLabel;
	/**
	 * Layout loader for i_present.csv; every named view and bounds in this class comes from it, so
	 * pauseAll must create it before any builder runs.
	 */
	private TutorialLayout csvLoader;
	/**
	 * Event code passed to every switch below; 4 is the only case any of them handles, set by
	 * onAttachedToWindow and getAllItem.
	 */
	int mode = 0;
	int count = 0;
	/**
	 * Page index of the list: 0 rebuilds the box from scratch, higher values append the next page
	 * below the rows already shown.
	 */
	int selectedIndex = 0;
	/**
	 * 1 while the detail overlay is open; set back to 0 by showSelectDialog, requestAccept,
	 * requestReceive and pauseAll.
	 */
	int state = 0;
	int pendingAction = 0;
	/**
	 * Result of the last getAllItem call: true when one present was sent for receiving.
	 */
	boolean receivable = false;
	InfoView infoView;
	TouchButton backButton;
	TouchButton receiveAllButton;
	TextView unreadCountView;
	TouchButton moreButton;
	TouchButton overlay;
	TouchButton receiveButton;
	TouchButton receiveCenterButton;
	TouchButton returnButton;
	/**
	 * Card status buttons made by populateAppendix, kept here so release can recycle them.
	 */
	ArrayList statusButtons;
	/**
	 * Present map read by updateSeenFlag for its seen value and handed to TradeSendView by
	 * showSelectDialog.
	 */
	HashMap currentPresent;
	/**
	 * List response map; refreshBoxItems reads its gift list and the limit_num and all_num strings
	 * from it.
	 */
	HashMap presentData;

	/**
	 * Runs APKExpansionFilesDownloaderActivitya.init() once at class load, before any constructor
	 * or method below reads that class's static fields such as itemLimit or the alpha values.
	 */
	static
	{
		APKExpansionFilesDownloaderActivitya.init();
	}

	/**
	 * Creates the five handler objects, each bound to this view, and both connections. No child
	 * view exists after construction; they are all built later in pauseAll.
	 */
	public PresentBoxView(Context context)
	{
		super(context);
		this.buttonListener = new CommuSubClickListener(this);
		this.scrollListener = new GiftResponseListener(this);
		this.scrollDelegate = new DownloadEventHandler(this);
		this.modalDelegate = new LinkEventHandler(this);
		this.modalViewDelegate = new ModalButtonHandler(this);
		this.requestA = new GameConnection();
		this.requestB = new GameConnection();
		// Chained assignment: both connections report to the same scrollListener handler, so list
		// replies and action replies arrive at one place.
		this.requestB.listener = this.requestA.listener = this.scrollListener;
	}

	/**
	 * For event 4, asks requestB for the gift list of page selectedIndex; any other code does
	 * nothing.
	 */
	void dispatchEvent(int event)
	{
		switch (event)
		{
			case 4:
				this.requestB.requestGiftList(this.selectedIndex);
				// Points the connection back at scrollListener before sending, so this reply is
				// routed there whatever the listener was set to before.
				this.requestB.listener = this.scrollListener;
				this.requestB.retryOrSave();
				break;
			default:
				break;
		}
	}

	/**
	 * For event 4, forwards the present id to updateSeenFlag; other codes do nothing.
	 */
	private void dispatchEventWithValue(int event, int presentId)
	{
		switch (event)
		{
			case 4:
				this.updateSeenFlag(presentId);
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the detail overlay for one present. For event 4 the overlay is filled by
	 * showPresentDetail; any other code shows an empty overlay.
	 */
	void showOverlay(int event, HashMap present)
	{
		// The overlay is detached and emptied first, so addView below never gets a view that still
		// has a parent, and no stale detail stays inside.
		this.removeView(this.overlay);
		this.overlay.removeAllViews();
		switch (event)
		{
			case 4:
				this.showPresentDetail(present);
				break;
			default:
				break;
		}
		// Re-adding puts the overlay above every earlier child; the two bringChildToFront calls
		// then lift the info bar and back button over it so they stay visible.
		this.addView(this.overlay);
		this.bringChildToFront(this.infoView);
		this.bringChildToFront(this.backButton);

		for (int index = 0; index < this.overlay.getChildCount(); index++)
		{
			View child = this.overlay.getChildAt(index);
			if (child != null)
			{
				// Each overlay child grows from half to full size over 100 ms around its centre,
				// taken as half its layout width and height by integer division; a 401 by 300
				// child pivots at (200, 150).
				ScaleAnimation animation = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F, (float)(child.getLayoutParams().width / 2), (float)(child.getLayoutParams().height / 2));
				animation.setDuration(100L);
				child.startAnimation(animation);
			}
		}

		// Marks the overlay as open and lets it take touches; the closing methods reverse both.
		this.state = 1;
		this.overlay.setEnabled(true);
	}

	/**
	 * Sets the arrow images of whichever of the two scrollers is passed to alphaOpaque or
	 * alphaDimmed; any other scroller changes nothing. An up arrow is dimmed while the content
	 * offset is 0 or less, that is, at the top.
	 */
	void updateScrollAlpha(ScrollLayout scroll)
	{
		int imageID0 = APKExpansionFilesDownloaderActivitya.alphaOpaque;
		int imageID1 = APKExpansionFilesDownloaderActivitya.alphaDimmed;
		if (scroll == this.boxScroll)
		{
			if (this.boxScroll.getContentOffsetY() <= 0)
			{
				this.boxUpButton.setAlpha(imageID1);
			}
			else
			{
				this.boxUpButton.setAlpha(imageID0);
			}
			// The down arrow is chosen by comparing the offset combined with the visible height
			// against the content height; only an exact match picks the other alpha.
			if (this.boxScroll.getContentOffsetY() - this.boxScroll.getRect().height() == this.boxScroll.getContentSize().height())
			{
				this.boxDownButton.setAlpha(imageID1);
			}
			else
			{
				this.boxDownButton.setAlpha(imageID0);
			}
		}
		else if (scroll == this.appendScroll)
		{
			if (this.appendScroll.getContentOffsetY() <= 0)
			{
				this.appendUpButton.setAlpha(imageID1);
			}
			else
			{
				this.appendUpButton.setAlpha(imageID0);
			}
			if (this.appendScroll.getContentOffsetY() + this.appendScroll.getRect().height() == this.appendScroll.getContentSize().height())
			{
				this.appendDownButton.setAlpha(imageID0);
			}
			else
			{
				this.appendDownButton.setAlpha(imageID1);
			}
		}
	}

	/**
	 * Sends a mail request to friendId with the character and message strings on requestA,
	 * re-pointing its listener at scrollListener before retryOrSave as dispatchEvent does.
	 */
	final void requestPresents(String friendId, String character, String message)
	{
		this.requestA.requestSendMail(friendId, character, message);
		this.requestA.listener = this.scrollListener;
		this.requestA.retryOrSave();
	}

	/**
	 * Builds one row per appendix entry inside appendScroll and attaches the scroller and its
	 * arrows to parent.
	 */
	private void populateAppendix(ArrayList appendix, FrameLayout parent)
	{
		// The scroller and its arrows may still hang on an earlier detail panel, so they are
		// detached and the old rows dropped before being attached to parent.
		ResourceUtil.removeFromParent(this.appendScroll);
		ResourceUtil.removeFromParent(this.appendUpButton);
		ResourceUtil.removeFromParent(this.appendDownButton);
		ResourceUtil.removeAllChildren(this.appendScroll);
		parent.addView(this.appendScroll);
		parent.addView(this.appendUpButton);
		parent.addView(this.appendDownButton);
		// Counts every appendix entry, not just cards, so a card status button's tag is its index
		// in the appendix list; a card third in the list gets tag 2.
		Integer tag = 0;
		Iterator iterator = appendix.iterator();
		int offsetY = 0;
		ImageSubView item = null;

		while (iterator.hasNext())
		{
			HashMap entry = (HashMap)iterator.next();
			// Each entry is tested for one reward key in this order: material, card, c_ticket,
			// h_ticket, p_ticket, b_potion, money, f_point, avater; the first key present picks
			// the row layout.
			if (entry.get("material") != null)
			{
				item = (ImageSubView)this.csvLoader.createView("present_append_material_item");
				// Rows are stacked: the row keeps its layout x and width, but its top is the
				// running offsetY, so with 60-high rows the tops are 0, 60 and 120.
				item.setRect(new Rect(item.getPoint().x, offsetY, item.getPoint().x + item.getRect().width(), offsetY + item.getRect().height()));
				this.appendScroll.addView(item);
				HashMap material = (HashMap)entry.get("material");
				// A missing id becomes 0 and a missing num becomes 1; values are decimal strings,
				// and Integer.parseInt throws NumberFormatException on any other text.
				int materialId = material.get("id") != null ? Integer.parseInt((String)material.get("id")) : 0;
				int materialCount;
				if (material.get("num") != null)
				{
					materialCount = Integer.parseInt((String)material.get("num"));
				}
				else
				{
					materialCount = 1;
				}

				Material received = Material.createWithCount(materialId, materialCount);
				item.addView(received.createPanel(this.csvLoader.getBounds("present_append_material_item_thumbnail")));
				TextView nameView = (TextView)this.csvLoader.createView("present_append_material_name");
				nameView.setSingleLine();
				nameView.setEllipsize(TextUtils.TruncateAt.END);
				nameView.setText(received.name);
				item.addView(nameView);
				TextView numberView = (TextView)this.csvLoader.createView("present_append_material_number");
				// Gravity 5 is Gravity.RIGHT; "%2d " pads to two digits plus a space, so 3 shows
				// as " 3 " and 12 as "12 ".
				numberView.setGravity(5);
				numberView.setText(String.format("%2d ", Integer.valueOf(materialCount)));
				item.addView(numberView);
			}
			else if (entry.get("card") != null)
			{
				item = (ImageSubView)this.csvLoader.createView("present_append_guardian_item");
				item.setRect(new Rect(item.getPoint().x, offsetY, item.getPoint().x + item.getRect().width(), item.getRect().height() + offsetY));
				this.appendScroll.addView(item);
				// The card is rebuilt from its map to supply the thumbnail, name and level; the
				// level uses four-digit padding.
				Card card = (new Card()).fromMap((HashMap)entry.get("card"));
				ImageSubView thumbnail = (ImageSubView)this.csvLoader.createView("present_append_guardian_item_thumbnail");
				thumbnail.setBitmap(card.getThumbnail(), false);
				item.addView(thumbnail);
				TextView nameView = (TextView)this.csvLoader.createView("present_append_guardian_name");
				nameView.setSingleLine();
				nameView.setEllipsize(TextUtils.TruncateAt.END);
				nameView.setText(card.name);
				item.addView(nameView);
				TextView levelView = (TextView)this.csvLoader.createView("present_append_guardian_level");
				levelView.setText(String.format("%4d ", Integer.valueOf(card.level)));
				item.addView(levelView);
				TouchButton statusButton = (TouchButton)this.csvLoader.createView("present_append_guardian_status");
				// The entry index is stored as the tag and buttonListener is the delegate; the
				// button is also kept in statusButtons for release.
				statusButton.setTag(tag);
				statusButton.setDelegate(this.buttonListener);
				item.addView(statusButton);
				this.statusButtons.add(statusButton);
			}
			else if (entry.get("c_ticket") != null)
			{
				item = (ImageSubView)this.csvLoader.createView("present_append_colosseum_item");
				item.setRect(new Rect(item.getPoint().x, offsetY, item.getPoint().x + item.getRect().width(), offsetY + item.getRect().height()));
				this.appendScroll.addView(item);
				ImageSubView thumbnail = (ImageSubView)this.csvLoader.createView("present_append_colosseum_item_thumbnail");
				// Ticket, potion, GP, friend-point and avatar rows show a fixed image from
				// DownloadManager and a localized label; only the count or the avatar id comes
				// from the entry.
				thumbnail.setImageBitmap(DownloadManager.loadBitmap("ticket3.png"));
				item.addView(thumbnail);
				TextView nameView = (TextView)this.csvLoader.createView("present_append_colosseum_name");
				nameView.setSingleLine();
				nameView.setEllipsize(TextUtils.TruncateAt.END);
				nameView.setText(LocalizedStrings.get("loginBonus_colosseumTicket"));
				item.addView(nameView);
				TextView numberView = (TextView)this.csvLoader.createView("present_append_colosseum_number");
				numberView.setGravity(5);
				numberView.setText(String.format("%2d ", Integer.valueOf(Integer.parseInt((String)entry.get("c_ticket")))));
				item.addView(numberView);
			}
			else if (entry.get("h_ticket") != null)
			{
				item = (ImageSubView)this.csvLoader.createView("present_append_n_hunt_item");
				item.setRect(new Rect(item.getPoint().x, offsetY, item.getPoint().x + item.getRect().width(), offsetY + item.getRect().height()));
				this.appendScroll.addView(item);
				ImageSubView thumbnail = (ImageSubView)this.csvLoader.createView("present_append_n_hunt_item_thumbnail");
				thumbnail.setImageBitmap(DownloadManager.loadBitmap("ticket1.png"));
				item.addView(thumbnail);
				TextView nameView = (TextView)this.csvLoader.createView("present_append_n_hunt_name");
				nameView.setSingleLine();
				nameView.setEllipsize(TextUtils.TruncateAt.END);
				nameView.setText(LocalizedStrings.get("loginBonus_huntTicket"));
				item.addView(nameView);
				TextView numberView = (TextView)this.csvLoader.createView("present_append_n_hunt_number");
				numberView.setGravity(5);
				numberView.setText(String.format("%2d ", Integer.valueOf(Integer.parseInt((String)entry.get("h_ticket")))));
				item.addView(numberView);
			}
			else if (entry.get("p_ticket") != null)
			{
				item = (ImageSubView)this.csvLoader.createView("present_append_p_hunt_item");
				item.setRect(new Rect(item.getPoint().x, offsetY, item.getPoint().x + item.getRect().width(), offsetY + item.getRect().height()));
				this.appendScroll.addView(item);
				ImageSubView thumbnail = (ImageSubView)this.csvLoader.createView("present_append_p_hunt_item_thumbnail");
				thumbnail.setImageBitmap(DownloadManager.loadBitmap("ticket2.png"));
				item.addView(thumbnail);
				TextView nameView = (TextView)this.csvLoader.createView("present_append_p_hunt_name");
				nameView.setSingleLine();
				nameView.setEllipsize(TextUtils.TruncateAt.END);
				nameView.setText(LocalizedStrings.get("loginBonus_premiumTicket"));
				item.addView(nameView);
				TextView numberView = (TextView)this.csvLoader.createView("present_append_p_hunt_number");
				numberView.setGravity(5);
				numberView.setText(String.format("%2d ", Integer.valueOf(Integer.parseInt((String)entry.get("p_ticket")))));
				item.addView(numberView);
			}
			else if (entry.get("b_potion") != null)
			{
				item = (ImageSubView)this.csvLoader.createView("present_append_portion_item");
				item.setRect(new Rect(item.getPoint().x, offsetY, item.getPoint().x + item.getRect().width(), item.getRect().height() + offsetY));
				this.appendScroll.addView(item);
				ImageSubView thumbnail = (ImageSubView)this.csvLoader.createView("present_append_portion_item_thumbnail");
				thumbnail.setImageBitmap(DownloadManager.loadBitmap("potion.png"));
				item.addView(thumbnail);
				TextView nameView = (TextView)this.csvLoader.createView("present_append_portion_name");
				nameView.setSingleLine();
				nameView.setEllipsize(TextUtils.TruncateAt.END);
				nameView.setText(LocalizedStrings.get("loginBonus_potion"));
				item.addView(nameView);
				TextView numberView = (TextView)this.csvLoader.createView("present_append_portion_number");
				numberView.setGravity(5);
				numberView.setText(String.format("%2d ", Integer.valueOf(Integer.parseInt((String)entry.get("b_potion")))));
				item.addView(numberView);
			}
			else if (entry.get("money") != null)
			{
				item = (ImageSubView)this.csvLoader.createView("present_append_gp_item");
				item.setRect(new Rect(item.getPoint().x, offsetY, item.getPoint().x + item.getRect().width(), item.getRect().height() + offsetY));
				this.appendScroll.addView(item);
				ImageSubView thumbnail = (ImageSubView)this.csvLoader.createView("present_append_gp_item_thumbnail");
				thumbnail.setImageBitmap(DownloadManager.loadBitmap("main_icon1.png"));
				item.addView(thumbnail);
				TextView nameView = (TextView)this.csvLoader.createView("present_append_gp_name");
				nameView.setSingleLine();
				nameView.setEllipsize(TextUtils.TruncateAt.END);
				nameView.setText("GP");
				item.addView(nameView);
				TextView numberView = (TextView)this.csvLoader.createView("present_append_gp_number");
				numberView.setGravity(5);
				// Money and friend points get four-digit padding; 250 shows as " 250 ", and larger
				// values simply widen the text.
				numberView.setText(String.format("%4d ", Integer.valueOf(Integer.parseInt((String)entry.get("money")))));
				item.addView(numberView);
			}
			else if (entry.get("f_point") != null)
			{
				item = (ImageSubView)this.csvLoader.createView("present_append_fp_item");
				item.setRect(new Rect(item.getPoint().x, offsetY, item.getPoint().x + item.getRect().width(), offsetY + item.getRect().height()));
				this.appendScroll.addView(item);
				ImageSubView thumbnail = (ImageSubView)this.csvLoader.createView("present_append_fp_item_thumbnail");
				thumbnail.setImageBitmap(DownloadManager.loadBitmap("comu_fp_icon.png"));
				item.addView(thumbnail);
				TextView nameView = (TextView)this.csvLoader.createView("present_append_fp_name");
				nameView.setSingleLine();
				nameView.setEllipsize(TextUtils.TruncateAt.END);
				nameView.setText(LocalizedStrings.get("loginBonus_fpoint"));
				item.addView(nameView);
				TextView numberView = (TextView)this.csvLoader.createView("present_append_fp_number");
				numberView.setGravity(5);
				numberView.setText(String.format("%4d ", Integer.valueOf(Integer.parseInt((String)entry.get("f_point")))));
				item.addView(numberView);
			}
			else if (entry.get("avater") != null)
			{
				item = (ImageSubView)this.csvLoader.createView("present_append_avatar_item");
				item.setRect(new Rect(item.getPoint().x, offsetY, item.getPoint().x + item.getRect().width(), offsetY + item.getRect().height()));
				this.appendScroll.addView(item);
				ImageSubView thumbnail = (ImageSubView)this.csvLoader.createView("present_append_avatar_item_thumbnail");
				// The avatar id selects the thumbnail file: "7" gives thumb_chr07.png, and ids of
				// 100 or more give three digits.
				thumbnail.setImageBitmap(DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.valueOf(Integer.parseInt((String)entry.get("avater"))))));
				item.addView(thumbnail);
				TextView nameView = (TextView)this.csvLoader.createView("present_append_avatar_item_name");
				nameView.setSingleLine();
				nameView.setEllipsize(TextUtils.TruncateAt.END);
				nameView.setText(LocalizedStrings.get("loginBonus_avater"));
				item.addView(nameView);
				TextView characterView = (TextView)this.csvLoader.createView("present_append_avatar_item_character");
				// A CharacterChangeView is made with no attribute set only to look up the
				// character name, then released right away.
				CharacterChangeView characterChangeView = new CharacterChangeView(this.getContext(), null);
				characterView.setText(characterChangeView.getCharacterName(Integer.parseInt((String)entry.get("avater"))));
				characterChangeView.release();
				item.addView(characterView);
			}

			// The running offset moves down by the height of the row just added.
			offsetY += item.getRect().height();
			tag = tag.intValue() + 1;
		}

		// Content height becomes the total of the row heights, and the width stays the scroller's
		// own; the arrows are then set for the top position.
		this.appendScroll.setContentSize((float)this.appendScroll.getRect().width(), (float)offsetY);
		this.appendScroll.setEnabled(true);
		this.updateScrollAlpha(this.appendScroll);
	}

	/**
	 * Replaces the detail panel inside the overlay with one built for present, from its type,
	 * status and Base64 text fields, and adds the reward list and action buttons.
	 */
	private void showPresentDetail(HashMap present)
	{
		// The previous panel is detached, emptied and released so that only one panel lives in the
		// overlay.
		if (this.detailView != null)
		{
			ResourceUtil.removeFromParent(this.detailView);
			ResourceUtil.removeAllChildren(this.detailView);
			this.detailView.release();
			this.detailView = null;
		}

		this.detailView = (ImageSubView)this.csvLoader.createView("present_detail");
		this.detailView.setEnabled(true);
		this.overlay.addView(this.detailView);
		String message;
		// A non-zero type shows the sender's thumbnail and name; status then decides the buttons:
		// 2 gets the centred receive button, 0 gets both receive and return buttons, any other
		// status gets neither.
		if (Integer.parseInt((String)present.get("type")) != 0)
		{
			if (Integer.parseInt((String)present.get("status")) == 2)
			{
				ImageSubView thumbnailWindow = (ImageSubView)this.csvLoader.createView("present_thumbnail_window");
				this.detailView.addView(thumbnailWindow);
				ImageSubView thumbnail = (ImageSubView)this.csvLoader.createView("present_thumbnail");
				// The sender thumbnail file comes from from_thumbnail with two-digit padding, as
				// in the box rows.
				thumbnail.setImageBitmap(DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.valueOf(Integer.parseInt((String)present.get("from_thumbnail"))))));
				thumbnailWindow.addView(thumbnail);
				TextView nameView = (TextView)this.csvLoader.createView("present_name");
				// Sender name, subject and message arrive Base64 encoded; flag 0 is
				// Base64.DEFAULT, and new String decodes the bytes with the platform default
				// charset.
				nameView.setText(new String(Base64.decode((String)present.get("from_name"), 0)));
				this.detailView.addView(nameView);
				this.detailView.addView(this.receiveCenterButton);
			}
			else
			{
				ImageSubView thumbnailWindow = (ImageSubView)this.csvLoader.createView("present_thumbnail_window");
				this.detailView.addView(thumbnailWindow);
				ImageSubView thumbnail = (ImageSubView)this.csvLoader.createView("present_thumbnail");
				thumbnail.setImageBitmap(DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.valueOf(Integer.parseInt((String)present.get("from_thumbnail"))))));
				thumbnailWindow.addView(thumbnail);
				TextView nameView = (TextView)this.csvLoader.createView("present_name");
				// Gravity 3 is Gravity.LEFT; only this branch left-aligns the name.
				nameView.setGravity(3);
				nameView.setText(new String(Base64.decode((String)present.get("from_name"), 0)));
				this.detailView.addView(nameView);
				if (Integer.parseInt((String)present.get("status")) == 0)
				{
					this.detailView.addView(this.receiveButton);
					this.detailView.addView(this.returnButton);
				}
			}

			if (this.subjectView != null)
			{
				ResourceUtil.removeFromParent(this.subjectView);
				this.subjectView = null;
			}

			this.subjectView = (TextView)this.csvLoader.createView("present_subject");
			this.subjectView.setText(new String(Base64.decode((String)present.get("subject"), 0)));
			this.detailView.addView(this.subjectView);
			if (this.messageView == null)
			{
				ResourceUtil.removeFromParent(this.messageView);
				this.messageView = null;
			}

			this.messageView = (TextView)this.csvLoader.createView("present_message");
			this.messageView.setClickable(true);
			this.messageView.setEnabled(false);
			// "#n" in the decoded message is turned into a line break, so "Hi#nThanks" shows as
			// two lines.
			message = (new String(Base64.decode((String)present.get("message"), 0))).replace("#n", "\n");
			this.messageView.setText(message);
			this.detailView.addView(this.messageView);
			// The reward list goes last, into detailView, through populateAppendix.
			this.populateAppendix((ArrayList)present.get("appendix"), this.detailView);
		}
		else if (Integer.parseInt((String)present.get("type")) != 2)
		{
			// For type 0 the thumbnail is drawn only when the thumbnail field is above 0, while
			// the image file is still taken from from_thumbnail.
			if (Integer.parseInt((String)present.get("thumbnail")) > 0)
			{
				ImageSubView thumbnailWindow = (ImageSubView)this.csvLoader.createView("present_thumbnail_window");
				this.detailView.addView(thumbnailWindow);
				ImageSubView thumbnail = (ImageSubView)this.csvLoader.createView("present_thumbnail");
				thumbnail.setImageBitmap(DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.valueOf(Integer.parseInt((String)present.get("from_thumbnail"))))));
				thumbnailWindow.addView(thumbnail);
			}

			TextView nameView = (TextView)this.csvLoader.createView("present_name");
			nameView.setText(new String(Base64.decode((String)present.get("from_name"), 0)));
			this.detailView.addView(nameView);
			if (this.subjectView == null)
			{
				ResourceUtil.removeFromParent(this.subjectView);
				this.subjectView = null;
			}

			this.subjectView = (TextView)this.csvLoader.createView("present_subject");
			this.subjectView.setText(new String(Base64.decode((String)present.get("subject"), 0)));
			this.detailView.addView(this.subjectView);
			if (this.messageView != null)
			{
				ResourceUtil.removeFromParent(this.messageView);
				this.messageView = null;
			}

			this.messageView = (TextView)this.csvLoader.createView("present_message");
			message = (new String(Base64.decode((String)present.get("message"), 0))).replace("#n", "\n");
			this.messageView.setText(message);
			this.detailView.addView(this.messageView);
			this.populateAppendix((ArrayList)present.get("appendix"), this.detailView);
			// Only status 0 adds the receive button, first reset to the present_button_receive
			// bounds.
			if (Integer.parseInt((String)present.get("status")) == 0)
			{
				this.receiveButton.setFrame(this.csvLoader.getBounds("present_button_receive"));
				this.detailView.addView(this.receiveButton);
			}
		}
		else
		{
			if (this.subjectView == null)
			{
				ResourceUtil.removeFromParent(this.subjectView);
				this.subjectView = null;
			}

			this.subjectView = (TextView)this.csvLoader.createView("present_subject");
			this.subjectView.setText(new String(Base64.decode((String)present.get("subject"), 0)));
			this.detailView.addView(this.subjectView);
			if (this.messageView == null)
			{
				ResourceUtil.removeFromParent(this.messageView);
				this.messageView = null;
			}

			this.messageView = (TextView)this.csvLoader.createView("present_message");
			message = (new String(Base64.decode((String)present.get("message"), 0))).replace("#n", "\n");
			this.messageView.setText(message);
			this.detailView.addView(this.messageView);
			this.populateAppendix((ArrayList)present.get("appendix"), this.detailView);
			if (Integer.parseInt((String)present.get("status")) != 0)
			{
				this.receiveButton.setFrame(this.csvLoader.getBounds("present_button_receive"));
				this.detailView.addView(this.receiveButton);
			}
		}

		// While seen is 0, showing the detail calls requestOpen with the present id, which for
		// mode 4 sends requestGiftDelete on requestA.
		if (Integer.parseInt((String)present.get("seen")) == 0)
		{
			this.requestOpen(this.mode, Integer.parseInt((String)present.get("id")));
		}
	}

	/**
	 * Same as checkItemLimits with warnings on; a true result also means that the rewards in the
	 * list have already been written to save data.
	 */
	boolean canReceiveAll(ArrayList list)
	{
		return this.checkItemLimits(list, true);
	}

	/**
	 * Checks every reward in list against its cap and, only if all pass, applies them all to save
	 * data and returns true. On the first failure it shows a warning when showWarning is set and
	 * returns false with nothing applied.
	 */
	private boolean checkItemLimits(ArrayList list, boolean showWarning)
	{
		// Cap for premium tickets and battle potions, also shown in the material warning.
		int limit = APKExpansionFilesDownloaderActivitya.itemLimit;
		boolean result = false;
		ArrayList materials = new ArrayList();
		int cardCount = 0;

		// The first pass only collects materials and counts cards; any ticket, potion, money or
		// point entry over its cap ends the method with false right away.
		for (HashMap entry : (ArrayList<HashMap>)list)
		{
			if (entry.get("material") != null)
			{
				HashMap material = (HashMap)entry.get("material");
				materials.add(Material.createWithCount(material.get("id") != null ? Integer.parseInt((String)material.get("id")) : 0,
						material.get("num") != null ? Integer.parseInt((String)material.get("num")) : 1));
				continue;
			}
			if (entry.get("card") != null)
			{
				cardCount++;
				continue;
			}
			if (entry.get("c_ticket") != null)
			{
				// Colosseum and normal tickets are capped at a literal 5: holding 4 and getting 2
				// makes 6, above 5, so this entry fails.
				if (Integer.parseInt((String)entry.get("c_ticket")) + SaveDataManager.getInstance().getIntVariable("ColosseumTicket") <= 5)
				{
					continue;
				}
				if (showWarning)
				{
					HashMap warning = new HashMap();
					// Tag 201 falls in showMessage's 2xx group, which shows an OK modal; the text
					// fills warning_present with the cap and the item label.
					warning.put("text", String.format(LocalizedStrings.get("warning_present"), Integer.valueOf(5), LocalizedStrings.get("present_ticket_num")));
					warning.put("tag", String.format("%d", Integer.valueOf(201)));
					this.showMessage(warning);
				}
			}
			else if (entry.get("h_ticket") != null)
			{
				if (Integer.parseInt((String)entry.get("h_ticket")) + SaveDataManager.getInstance().getIntVariable("NormalTicket") <= 5)
				{
					continue;
				}
				if (showWarning)
				{
					HashMap warning = new HashMap();
					warning.put("text", String.format(LocalizedStrings.get("warning_present"), Integer.valueOf(5), LocalizedStrings.get("present_ticket_num")));
					warning.put("tag", String.format("%d", Integer.valueOf(201)));
					this.showMessage(warning);
				}
			}
			else if (entry.get("p_ticket") != null)
			{
				// Premium tickets and battle potions use the itemLimit cap read above instead of
				// 5.
				if (Integer.parseInt((String)entry.get("p_ticket")) + SaveDataManager.getInstance().getIntVariable("PremiumTicket") <= limit)
				{
					continue;
				}
				if (showWarning)
				{
					HashMap warning = new HashMap();
					warning.put("text", String.format(LocalizedStrings.get("warning_present"), Integer.valueOf(limit), LocalizedStrings.get("present_ticket_num")));
					warning.put("tag", String.format("%d", Integer.valueOf(201)));
					this.showMessage(warning);
				}
			}
			else if (entry.get("b_potion") != null)
			{
				if (Integer.parseInt((String)entry.get("b_potion")) + SaveDataManager.getInstance().getIntVariable("BattlePotion") <= limit)
				{
					continue;
				}
				if (showWarning)
				{
					HashMap warning = new HashMap();
					warning.put("text", String.format(LocalizedStrings.get("warning_present"), Integer.valueOf(limit), LocalizedStrings.get("present_potion_num")));
					warning.put("tag", String.format("%d", Integer.valueOf(201)));
					this.showMessage(warning);
				}
			}
			else if (entry.get("money") != null)
			{
				// Money and friend points are capped at 999999; the sum is a plain int addition.
				if (Integer.parseInt((String)entry.get("money")) + SaveDataManager.getInstance().getIntVariable("GameMoney") <= 999999)
				{
					continue;
				}
				if (showWarning)
				{
					HashMap warning = new HashMap();
					warning.put("text", String.format(LocalizedStrings.get("warning_present"), Integer.valueOf(999999), LocalizedStrings.get("money")));
					warning.put("tag", String.format("%d", Integer.valueOf(201)));
					this.showMessage(warning);
				}
			}
			else
			{
				// An entry with none of the capped keys, an avatar included, passes this pass.
				if (entry.get("f_point") == null)
				{
					if (entry.get("avater") != null)
					{
						Integer.parseInt((String)entry.get("avater"));
					}
					continue;
				}
				if (Integer.parseInt((String)entry.get("f_point")) + SaveDataManager.getInstance().getIntVariable("FriendPoint") <= 999999)
				{
					continue;
				}
				if (showWarning)
				{
					HashMap warning = new HashMap();
					warning.put("text", String.format(LocalizedStrings.get("warning_present"), Integer.valueOf(999999), LocalizedStrings.get("present_point")));
					warning.put("tag", String.format("%d", Integer.valueOf(201)));
					this.showMessage(warning);
				}
			}
			// Reached only after an entry went over its cap, so result is still false.
			return result;
		}

		// After every entry passes, the materials must fit as a whole per Material.canAfford; then
		// the cards must fit.
		if (!Material.canAfford(materials))
		{
			if (showWarning)
			{
				HashMap warning = new HashMap();
				warning.put("text", String.format(LocalizedStrings.get("warning_present"), Integer.valueOf(limit), LocalizedStrings.get("present_potion_num")));
				warning.put("tag", String.format("%d", Integer.valueOf(201)));
				this.showMessage(warning);
			}
		}
		else
		{
			// Unlinked cards plus the new ones may not exceed friendMax: with 48 unlinked,
			// friendMax 50 and 3 cards in the gift, 51 is above 50, so the card warning is shown
			// and false is returned.
			if (SaveDataManager.getInstance().getUnlinkedCards().size() + cardCount <= SaveDataManager.getInstance().friendMax)
			{
				// The second pass applies every reward: materials through Material.addMaterial,
				// cards through Card.add, counts through spendResource under each save key, and an
				// avatar as a save variable. It runs only once every check above has passed.
				for (HashMap entry : (ArrayList<HashMap>)list)
				{
					if (entry.get("material") != null)
					{
						HashMap material = (HashMap)entry.get("material");
						int materialId;
						if (material.get("id") != null)
						{
							materialId = Integer.parseInt((String)material.get("id"));
						}
						else
						{
							materialId = 0;
						}

						Material received = Material.createWithCount(materialId,
								material.get("num") != null ? Integer.parseInt((String)material.get("num")) : 1);
						Iterator iterator = SaveDataManager.getInstance().materials.iterator();

						while (iterator.hasNext())
						{
							Material owned = (Material)iterator.next();
							if (owned.id == materialId)
							{
								int ownedCount = owned.count;
								break;
							}
						}

						Material.addMaterial(received);
						continue;
					}
					if (entry.get("card") != null)
					{
						Card card = (new Card()).fromMap((HashMap)entry.get("card"));
						// The card's HP is set to maxHp before it is added.
						card.hp = card.maxHp;
						Card.add(card);
						continue;
					}
					if (entry.get("c_ticket") != null)
					{
						int amount = Integer.parseInt((String)entry.get("c_ticket"));
						SaveDataManager.getInstance().spendResource("ColosseumTicket", amount);
						continue;
					}
					if (entry.get("h_ticket") != null)
					{
						int amount = Integer.parseInt((String)entry.get("h_ticket"));
						SaveDataManager.getInstance().spendResource("NormalTicket", amount);
						continue;
					}
					if (entry.get("p_ticket") != null)
					{
						int amount = Integer.parseInt((String)entry.get("p_ticket"));
						SaveDataManager.getInstance().spendResource("PremiumTicket", amount);
						continue;
					}
					if (entry.get("b_potion") != null)
					{
						int amount = Integer.parseInt((String)entry.get("b_potion"));
						SaveDataManager.getInstance().spendResource("BattlePotion", amount);
						continue;
					}
					if (entry.get("money") != null)
					{
						int amount = Integer.parseInt((String)entry.get("money"));
						SaveDataManager.getInstance().spendResource("GameMoney", amount);
						continue;
					}
					if (entry.get("f_point") != null)
					{
						int amount = Integer.parseInt((String)entry.get("f_point"));
						SaveDataManager.getInstance().spendResource("FriendPoint", amount);
						continue;
					}
					if (entry.get("avater") != null)
					{
						int avatar = Integer.parseInt((String)entry.get("avater"));
						// The key is built as "CorpsChar" plus 1, giving CorpsChar1.
						SaveDataManager.getInstance().setIntVariable(String.format("%s%d", "CorpsChar", Integer.valueOf(1)), avatar);
					}
				}
				// True only when every check passed and the rewards were applied.
				return true;
			}

			if (showWarning)
			{
				HashMap warning = new HashMap();
				warning.put("text", String.format(LocalizedStrings.get("warning_present"), Integer.valueOf(SaveDataManager.getInstance().friendMax), LocalizedStrings.get("present_card_num")));
				warning.put("tag", String.format("%d", Integer.valueOf(201)));
				this.showMessage(warning);
			}
		}
		return result;
	}

	/**
	 * On page 0, clears every row, both maps, the empty label and the overlay and scrolls to the
	 * top without animation; then, for event 4, lays out rows from presentData and updates the
	 * arrows.
	 */
	void refreshBox(int event)
	{
		if (this.selectedIndex == 0)
		{
			for (View view : (Collection<View>)this.boxItemViews.values())
			{
				ResourceUtil.removeFromParent(view);
			}

			this.boxItemViews.clear();
			this.presentsById.clear();
			ResourceUtil.removeFromParent(this.emptyLabel);
			ResourceUtil.removeFromParent(this.overlay);
			this.boxScroll.scrollToPoint(new Point(0, 0), false);
		}

		// The more button is always detached, because refreshBoxItems re-adds it at the new end of
		// the list when more pages remain.
		ResourceUtil.removeFromParent(this.moreButton);
		switch (event)
		{
			case 4:
				this.refreshBoxItems();
				break;
			default:
				break;
		}

		this.updateScrollAlpha(this.boxScroll);
	}

	/**
	 * For event 4, sends requestGiftDelete for the present id, as a decimal string, on requestA.
	 */
	private void requestOpen(int event, int presentId)
	{
		switch (event)
		{
			case 4:
				this.requestA.requestGiftDelete(String.format("%d", Integer.valueOf(presentId)));
				this.requestA.retryOrSave();
				break;
			default:
				break;
		}
	}

	/**
	 * Shows a modal whose kind comes from the numeric "tag" string in message; the "text" string
	 * is its body.
	 */
	void showMessage(HashMap message)
	{
		String text = (String)message.get("text");
		int tag = Integer.parseInt((String)message.get("tag"));
		// The hundreds digit picks the modal: 1xx a timeout modal with 0L, 2xx an OK modal, 3xx a
		// yes/no choice, so 201 / 100 = 2. Other values show nothing. The full tag is stored on
		// the modal next to modalViewDelegate.
		switch (tag / 100)
		{
			case 1:
			{
				ModalView modal = ModalView.showWithTimeout(text, 0L);
				modal.setTag(Integer.valueOf(tag));
				modal.setModalViewDelegate(this.modalViewDelegate);
				this.addView(modal);
				break;
			}
			case 2:
			{
				ModalView modal = ModalView.showOk(text);
				modal.setTag(Integer.valueOf(tag));
				modal.setModalViewDelegate(this.modalViewDelegate);
				this.addView(modal);
				break;
			}
			case 3:
			{
				ModalView modal = ModalView.showChoice(text, "yes", "no");
				modal.setTag(Integer.valueOf(tag));
				modal.setModalViewDelegate(this.modalViewDelegate);
				this.addView(modal);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * For event 4, shows the empty-box label; other codes do nothing.
	 */
	private void showEmptyIfNeeded(int event)
	{
		switch (event)
		{
			case 4:
				this.showEmptyLabel();
				break;
			default:
				break;
		}
	}

	/**
	 * For event 4, opens a TradeSendView on currentPresent with argument 3 and modalDelegate as
	 * its input delegate, and tells RootViewController it is visible.
	 */
	final void showSelectDialog(int event, int presentId)
	{
		switch (event)
		{
			case 4:
			{
				TradeSendView dialog = (new TradeSendView(this.getContext())).open(this.currentPresent, 3);
				dialog.setInputModalViewDelegate(this.modalDelegate);
				RootViewController.getInstance().onViewVisibilityChanged(dialog, true);
				break;
			}
			default:
				break;
		}

		// Whatever the event, the overlay is then disabled, detached and marked closed.
		this.overlay.setEnabled(false);
		ResourceUtil.removeFromParent(this.overlay);
		this.state = 0;
	}

	/**
	 * When currentPresent has a non-zero seen value, removes a marker child from the present's row
	 * and copies the seen value into its stored map.
	 */
	void updateSeenFlag(int presentId)
	{
		if (Integer.parseInt((String)this.currentPresent.get("seen")) != 0)
		{
			// Lookups format the id with "%d", so they match only keys stored in that plain
			// decimal form; a key of "042" would not match id 42.
			if (this.boxItemViews.get(String.format("%d", Integer.valueOf(presentId))) != null)
			{
				TouchButton item = (TouchButton)this.boxItemViews.get(String.format("%d", Integer.valueOf(presentId)));
				for (int index = 0; index < item.getChildCount(); index++)
				{
					// Only the first child whose Integer tag is 0 or less is removed; children
					// without a tag are skipped.
					if (item.getChildAt(index) != null && item.getChildAt(index).getTag() != null
							&& ((Integer)item.getChildAt(index).getTag()).intValue() <= 0)
					{
						ResourceUtil.removeFromParent(item.getChildAt(index));
						break;
					}
				}
			}

			// The stored present map is updated in place, so a later rebuild from presentsById
			// sees the new seen value.
			if (this.presentsById.get(String.format("%d", Integer.valueOf(presentId))) != null)
			{
				((HashMap)this.presentsById.get(String.format("%d", Integer.valueOf(presentId)))).put("seen", this.currentPresent.get("seen"));
			}
		}
	}

	/**
	 * For event 4, accepts the present through requestA, then closes the overlay.
	 */
	final void requestAccept(int event, int presentId)
	{
		switch (event)
		{
			case 4:
				// The page index goes back to 0 and is sent with the request, so the list that
				// follows starts from the first page.
				this.selectedIndex = 0;
				this.requestA.requestGiftAccept(String.format("%d", Integer.valueOf(presentId)), this.selectedIndex);
				this.requestA.retryOrSave();
				break;
			default:
				break;
		}

		// The overlay is disabled and emptied but stays attached, unlike in requestReceive, which
		// detaches it.
		this.overlay.setEnabled(false);
		this.overlay.removeAllViews();
		this.state = 0;
	}

	/**
	 * Lays out one box row per present in presentData's gift list, starting at the top on page 0
	 * or below the current content on later pages, then adds the more button when more pages
	 * remain.
	 */
	private void refreshBoxItems()
	{
		float offsetY = 0.0F;
		if (this.selectedIndex == 0)
		{
			// Receive-all is enabled only when the gift list exists and is non-empty; otherwise
			// the empty label is shown for the current mode.
			if (this.presentData.get("gift") != null && ((ArrayList)this.presentData.get("gift")).size() != 0)
			{
				this.receiveAllButton.setEnabled(true);
			}
			else
			{
				this.receiveAllButton.setEnabled(false);
				this.showEmptyIfNeeded(this.mode);
			}

			// pendingAction holds one message left over from an earlier request. It is always
			// reset to 0, so the message shows only once. A value of 1 shows the text warning; 2
			// shows the sent notice (tag 101) and 3 the refusal, each until its OK.
			switch (this.pendingAction)
			{
				case 1:
					this.pendingAction = 0;
					this.addView(ModalView.showOk(LocalizedStrings.get("input_ngtext")));
					break;
				case 2:
				{
					this.pendingAction = 0;
					HashMap message = new HashMap();
					message.put("text", LocalizedStrings.get("notice_sent"));
					message.put("tag", String.format("%d", Integer.valueOf(101)));
					this.showMessage(message);
					break;
				}
				case 3:
					this.pendingAction = 0;
					this.addView(ModalView.showOk(LocalizedStrings.get("commuFriend_result3")));
					break;
				default:
					this.pendingAction = 0;
					break;
			}
		}
		else if (this.selectedIndex > 0)
		{
			// Later pages start below the existing content plus one box_item height: content 500
			// high with rows 100 high puts the first new row at 600.
			offsetY = this.boxScroll.getContentSize().height() + this.csvLoader.getBounds("box_item").height();
		}

		// The unread counter reads GiftNumber from save data, not the list size.
		this.unreadCountView.setText(String.format("%d ", Integer.valueOf(SaveDataManager.getInstance().getIntVariable("GiftNumber"))));
		this.unreadCountView.invalidate();
		if (this.presentData != null)
		{
			if (this.presentData.get("gift") != null)
			{
				for (HashMap present : (ArrayList<HashMap>)this.presentData.get("gift"))
				{
					TouchButton item = (TouchButton)this.csvLoader.createView("box_item");
					// Each row keeps its layout x and size, with its top at the running offset.
					item.setFrame(new Rect(item.getRect().left, (int)offsetY, item.getRect().left + item.getRect().width(), (int)offsetY + item.getRect().height()));
					item.setDelegate(this.buttonListener);
					// The row's tag is the numeric id, while both maps key it by the raw id
					// string.
					item.setTag(Integer.valueOf(Integer.parseInt((String)present.get("id"))));
					this.boxScroll.addView(item);
					this.boxItemViews.put((String)present.get("id"), item);
					this.presentsById.put((String)present.get("id"), present);
					item.addView((ImageSubView)this.csvLoader.createView("box_item_gift"));
					if (Integer.parseInt((String)present.get("type")) != 0 || Integer.parseInt((String)present.get("type")) != 2)
					{
						if (Integer.parseInt((String)present.get("status")) != 2)
						{
							ImageSubView thumbnailWindow = (ImageSubView)this.csvLoader.createView("box_item_thumbnail_window");
							item.addView(thumbnailWindow);
							ImageSubView thumbnail = (ImageSubView)this.csvLoader.createView("box_item_thumbnail");
							thumbnail.setImageBitmap(DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.valueOf(Integer.parseInt((String)present.get("from_thumbnail"))))));
							thumbnailWindow.addView(thumbnail);
							TextView nameView = (TextView)this.csvLoader.createView("box_item_name");
							nameView.setText(new String(Base64.decode((String)present.get("from_name"), 0)));
							item.addView(nameView);
						}
						else
						{
							ImageSubView thumbnailWindow = (ImageSubView)this.csvLoader.createView("box_item_thumbnail_window");
							item.addView(thumbnailWindow);
							ImageSubView thumbnail = (ImageSubView)this.csvLoader.createView("box_item_thumbnail");
							thumbnail.setImageBitmap(DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.valueOf(Integer.parseInt((String)present.get("from_thumbnail"))))));
							thumbnailWindow.addView(thumbnail);
							TextView nameView = (TextView)this.csvLoader.createView("box_item_name");
							nameView.setText(new String(Base64.decode((String)present.get("from_name"), 0)));
							item.addView(nameView);
						}
					}

					TextView subject = (TextView)this.csvLoader.createView("box_item_subject");
					subject.setText(new String(Base64.decode((String)present.get("subject"), 0)));
					item.addView(subject);
					// A non-zero seen value adds the new mark, tagged 1.
					if (Integer.parseInt((String)present.get("seen")) != 0)
					{
						ImageSubView newMark = (ImageSubView)this.csvLoader.createView("box_item_new");
						newMark.setTag(Integer.valueOf(1));
						item.addView(newMark);
					}

					// The offset advances by the row's own height, as populateAppendix does.
					offsetY += (float)item.getRect().height();
				}
			}

			// More pages remain while the rows loaded so far, (page + 1) × limit_num, are fewer
			// than all_num: with limit 10 and total 25 the button shows on pages 0 and 1 but not
			// on page 2, since 30 ≥ 25.
			if ((this.selectedIndex + 1) * Integer.parseInt((String)this.presentData.get("limit_num")) < Integer.parseInt((String)this.presentData.get("all_num")))
			{
				// The more button is right-aligned inside a box_item row: a row 600 wide and a
				// button 120 wide give a left edge of 479 once the 0.5 is truncated.
				int left = (int)(this.csvLoader.getBounds("box_item").width() - this.moreButton.getRect().width() - 0.5D);
				this.moreButton.setFrame(new Rect(left, (int)offsetY, this.moreButton.getRect().width() + left, (int)offsetY + this.moreButton.getRect().height()));
				this.boxScroll.addView(this.moreButton);
				// A full box_item height is reserved for the button, whatever the button's own
				// height.
				offsetY += (float)this.csvLoader.getBounds("box_item").height();
			}
		}

		// The final offset becomes the scrollable content height.
		this.boxScroll.setContentSize(this.boxScroll.getRect().width(), offsetY);
		this.boxScroll.setEnabled(true);
	}

	/**
	 * For event 4, resets the page to 0 and sends requestGiftReceive with the id and page on
	 * requestA; then disables, detaches and closes the overlay.
	 */
	final void requestReceive(int event, int presentId)
	{
		switch (event)
		{
			case 4:
				this.selectedIndex = 0;
				this.requestA.requestGiftReceive(String.format("%d", Integer.valueOf(presentId)), this.selectedIndex);
				this.requestA.retryOrSave();
				break;
			default:
				break;
		}

		this.overlay.setEnabled(false);
		ResourceUtil.removeFromParent(this.overlay);
		this.state = 0;
	}

	/**
	 * Adds the label straight to this view; refreshBox detaches it on a page-0 refresh, which
	 * keeps addView from getting a view that already has a parent.
	 */
	private void showEmptyLabel()
	{
		this.emptyLabel.setText(LocalizedStrings.get("present_no_item"));
		this.addView(this.emptyLabel);
	}

	/**
	 * For event 4, resets the page to 0 and sends requestGiftDetail with the present id on
	 * requestA. Unlike the other actions it leaves the overlay and state as they are.
	 */
	final void requestReturn(int event, int presentId)
	{
		switch (event)
		{
			case 4:
				this.selectedIndex = 0;
				this.requestA.requestGiftDetail(String.format("%d", Integer.valueOf(presentId)), this.selectedIndex);
				this.requestA.retryOrSave();
				break;
			default:
				break;
		}
	}

	/**
	 * Sends a receive or accept request for at most one present whose rewards fit, shows a notice
	 * when one was sent, and returns whether it did.
	 */
	final boolean getAllItem()
	{
		this.mode = 4;
		this.receivable = false;
		// HashMap key order is unspecified, so which present goes first is not fixed. A present
		// whose rewards fail the caps is skipped quietly; the first that passes, its rewards
		// already written by checkItemLimits, is received when its status is 2 and accepted
		// otherwise, and the loop stops.
		for (String key : (Set<String>)this.presentsById.keySet())
		{
			HashMap present = (HashMap)this.presentsById.get(key);
			int presentId = Integer.parseInt(key);
			if (!this.checkItemLimits((ArrayList)present.get("appendix"), false))
			{
				continue;
			}
			if (Integer.parseInt((String)present.get("status")) == 2)
			{
				this.requestReceive(this.mode, presentId);
			}
			else
			{
				this.requestAccept(this.mode, presentId);
			}
			this.receivable = true;
			break;
		}

		if (this.receivable)
		{
			// presentsById still holds every loaded present, the one just sent included, so more
			// than one entry means others remain.
			if (this.presentsById.size() > 1)
			{
				this.addView(ModalView.showOk(LocalizedStrings.get("notice_get_more")));
			}
			else
			{
				this.addView(ModalView.showOk(LocalizedStrings.get("notice_get_all")));
			}
		}

		return this.receivable;
	}

	/**
	 * Builds every child view of the box from i_present.csv and resets state, page and
	 * pendingAction to 0; the request and display methods above depend on the fields set here.
	 */
	@Override
	public void pauseAll()
	{
		super.pauseAll();
		// When RootViewController reports a clip rect, this view is sized to it; otherwise the
		// layout params are left as they were.
		Rect layoutRect = RootViewController.getClipRect();
		if (layoutRect != null)
		{
			this.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(layoutRect));
		}

		this.state = 0;
		this.selectedIndex = 0;
		this.pendingAction = 0;
		// Everything below comes from csvLoader, so it is created before the first view.
		this.csvLoader = new TutorialLayout("i_present.csv");
		this.addView((ImageSubView)this.csvLoader.createView("bg"));
		this.infoView = new InfoView(this.getContext());
		this.infoView.setText(LocalizedStrings.get("info_present_box"));
		this.addView(this.infoView);
		this.backButton = (TouchButton)this.csvLoader.createView("back");
		this.backButton.setDelegate(this.buttonListener);
		this.addView(this.backButton);
		this.addView((ImageSubView)this.csvLoader.createView("unread_bg"));
		this.unreadCountView = (TextView)this.csvLoader.createView("unread_number");
		this.unreadCountView.setGravity(5);
		this.addView(this.unreadCountView);
		this.receiveAllButton = (TouchButton)this.csvLoader.createView("receive_all_button");
		this.receiveAllButton.setDelegate(this.buttonListener);
		this.receiveAllButton.setEnabled(false);
		this.addView(this.receiveAllButton);
		ImageSubView boxBackground = (ImageSubView)this.csvLoader.createView("box_bg");
		boxBackground.setEnabled(true);
		this.addView(boxBackground);
		this.boxScroll = (ScrollLayout)this.csvLoader.createView("box_scroll");
		// Both scrollers share scrollDelegate as their scroll listener.
		this.boxScroll.scrollListener = this.scrollDelegate;
		boxBackground.addView(this.boxScroll);
		this.boxUpButton = (ImageSubView)this.csvLoader.createView("box_item_up");
		this.boxDownButton = (ImageSubView)this.csvLoader.createView("box_item_down");
		boxBackground.addView(this.boxUpButton);
		boxBackground.addView(this.boxDownButton);
		// The reward scroller and its arrows are made here but attached later, by
		// populateAppendix, to each detail panel.
		this.appendScroll = (ScrollLayout)this.csvLoader.createView("present_append");
		this.appendScroll.scrollListener = this.scrollDelegate;
		this.appendUpButton = (ImageSubView)this.csvLoader.createView("present_append_up");
		this.appendDownButton = (ImageSubView)this.csvLoader.createView("present_append_down");
		// The overlay covers the whole screen with black at alpha 128 of 255, about half opacity,
		// and gets a pressedScale of 1.0.
		this.overlay = (new TouchButton(this.getContext())).withFrame(RootViewController.getScreenRect());
		this.overlay.setBackgroundColor(Color.argb(128, 0, 0, 0));
		this.overlay.pressedScale = 1.0F;
		this.moreButton = (TouchButton)this.csvLoader.createView("box_item_more_button");
		this.moreButton.setDelegate(this.buttonListener);
		this.receiveButton = (TouchButton)this.csvLoader.createView("present_button_receive");
		this.receiveButton.setDelegate(this.buttonListener);
		this.returnButton = (TouchButton)this.csvLoader.createView("present_button_return");
		this.returnButton.setDelegate(this.buttonListener);
		this.receiveCenterButton = (TouchButton)this.csvLoader.createView("present_button_receive_center");
		this.receiveCenterButton.setDelegate(this.buttonListener);
		this.boxItemViews = new HashMap();
		this.presentsById = new HashMap();
		// The empty label has a transparent background, Gravity.CENTER (17), and is neither
		// enabled nor clickable.
		this.emptyLabel = (TextView)this.csvLoader.createView("box_empty_label");
		this.emptyLabel.setBackgroundColor(0);
		this.emptyLabel.setGravity(17);
		this.emptyLabel.setEnabled(false);
		this.emptyLabel.setClickable(false);
		this.statusButtons = new ArrayList();
	}

	/**
	 * Clears and drops both connections, recycles or releases the owned views and nulls the fields
	 * before BaseLayout's release. The constructor is the only place the connections are made, so
	 * none of the request methods can be used after this.
	 */
	@Override
	public void release()
	{
		if (this.requestA != null)
		{
			this.requestA.clearState();
			this.requestA = null;
		}

		if (this.requestB != null)
		{
			this.requestB.clearState();
			this.requestB = null;
		}

		final Iterator it;
		if (this.statusButtons != null)
		{
			it = this.statusButtons.iterator();

			while (it.hasNext())
			{
				((TouchButton)it.next()).recycle();
			}

			this.statusButtons.clear();
			this.statusButtons = null;
		}

		this.csvLoader = null;
		if (this.infoView != null)
		{
			this.infoView.release();
			this.infoView = null;
		}

		if (this.backButton != null)
		{
			this.backButton.recycle();
			this.backButton = null;
		}

		if (this.boxScroll != null)
		{
			this.boxScroll.reset();
			this.boxScroll = null;
		}

		if (this.boxUpButton != null)
		{
			this.boxUpButton.release();
			this.boxUpButton = null;
		}

		if (this.boxDownButton != null)
		{
			this.boxDownButton.release();
			this.boxDownButton = null;
		}

		if (this.appendScroll != null)
		{
			this.appendScroll.reset();
			this.appendScroll = null;
		}

		if (this.appendUpButton != null)
		{
			this.appendUpButton.release();
			this.appendUpButton = null;
		}

		if (this.appendDownButton != null)
		{
			this.appendDownButton.release();
			this.appendDownButton = null;
		}

		if (this.moreButton != null)
		{
			this.moreButton.recycle();
			this.moreButton = null;
		}

		if (this.overlay != null)
		{
			this.overlay.recycle();
			this.overlay = null;
		}

		if (this.receiveButton != null)
		{
			this.receiveButton.recycle();
			this.receiveButton = null;
		}

		if (this.receiveCenterButton != null)
		{
			this.receiveCenterButton.recycle();
			this.receiveCenterButton = null;
		}

		if (this.returnButton != null)
		{
			this.returnButton.recycle();
			this.returnButton = null;
		}

		if (this.receiveButton != null)
		{
			this.receiveButton.recycle();
			this.receiveButton = null;
		}

		if (this.currentPresent != null)
		{
			this.currentPresent = null;
		}

		if (this.presentData == null)
		{
			this.presentData = null;
		}

		if (this.unreadCountView != null)
		{
			this.unreadCountView = null;
		}

		if (this.emptyLabel != null)
		{
			this.emptyLabel = null;
		}

		// Both maps are dropped without detaching their row views, which go with boxScroll's reset
		// above.
		this.boxItemViews = null;
		this.presentsById = null;
		super.release();
	}

	/**
	 * When attached with a root view, starts the box by setting mode to 4 and requesting the gift
	 * list for the current page, which pauseAll resets to 0.
	 */
	@Override
	public void onAttachedToWindow()
	{
		if (this.getRootView() != null)
		{
			this.mode = 4;
			this.dispatchEvent(this.mode);
		}
	}
}
