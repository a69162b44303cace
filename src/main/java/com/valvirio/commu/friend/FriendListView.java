/*
 * Builds and runs the friend screen: three tab switches over one scrolling list that shows either
 * the friend list, incoming requests or search results, filled from server response maps that
 * arrive through onSelected. pauseAll creates every widget from the layout file
 * "i_commu_friend.csv" and a GameConnection whose listener is this view. onSelected stores each
 * successful response in friendData and hands it to one of the list builders or to the
 * friend-battle code. The builders share the running row counter offset, which places each row
 * below the previous one and tags its buttons. A friend battle is simulated locally for request
 * type 21, its result is sent back, and a later type-26 response opens the real BattleView with
 * the stored deck, seed value and point gain. release frees the widgets, card objects and request
 * lists.
 */
package com.valvirio.commu.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.battle.view.BattleView;
import com.valvirio.battle.view.FlagCallback;
import com.valvirio.card.ui.Card;
import com.valvirio.card.ui.ImageCacheTask;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.ScrollLayout;
import com.valvirio.config.dialog.ScrollListener;
import com.valvirio.config.dialog.SelectableGroupView;
import com.valvirio.config.dialog.TextField;
import com.valvirio.config.dialog.TextFieldDelegate;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

public class FriendListView extends BaseLayout implements ScrollListener, HuntListener
{
	/**
	 * Chosen through setMode; the type-18 handler in onSelected builds the request list when this
	 * is 1 and the friend list for any other value.
	 */
	int mode;
	/**
	 * Parsed from "num" in a type-18 response, or set to 0 when that response is null;
	 * buildFriendList shows it and subtracts it from maxFriends.
	 */
	int friendNum;
	/**
	 * Parsed from "max" in a type-18 response; the remaining count shown is maxFriends -
	 * friendNum, so 30 and 12 give 18.
	 */
	int maxFriends;
	/**
	 * Zero-based page index, set to 0 in pauseAll. Page 0 makes the type-18 handler clear the
	 * request id lists, and any other page appends to them; the builders use it to decide whether
	 * another page exists.
	 */
	int page;
	/**
	 * Picks the empty-result message in buildSearchCodeList: 0 and 1 use the code-search label
	 * with different texts, 2 uses the random-search label, and any other value adds no label.
	 */
	int listType;

	/**
	 * Running row index within friendList. Each new row goes at sheet top + offset * sheet height
	 * and its buttons are tagged with it, then it is incremented. pauseAll and the search handlers
	 * reset it to 0, while buildFriendList and buildRequestList keep counting, so a later page is
	 * stacked under the rows already shown.
	 */
	int offset;
	/**
	 * 5 after a simulated win and 3 otherwise, set in setFriendBattle and passed to setupBattle
	 * when the type-26 response arrives.
	 */
	private int friendPointGain;
	TouchButton searchCorpsDecision;
	private TextView corpsNameLabel;
	private TextView noneLabel;
	private TextView remainingLabel;
	/**
	 * Random value from setFriendBattle. The same number is given to nextSeededRandom before the
	 * simulated battle and again before the battle view is set up for type 26.
	 */
	private int battleSession;
	/**
	 * The friend's deck as Card objects made in setFriendBattle, and only assigned when both decks
	 * have cards; release calls release on each card.
	 */
	private ArrayList battleDecks;
	private TextView searchCorpsLabel;
	private TextView searchRandomLabel;
	TouchButton searchRandomDecision;
	private TextView friendNumberLabel;
	private TextView fpNumberLabel;
	private TextView battleNumberLabel;
	TextField searchCodeForm;
	private ImageSubView background;
	private ImageSubView character;
	private ImageSubView fpDisplay;
	private ImageSubView listBackground;
	ImageSubView upArrow;
	ImageSubView downArrow;
	private ImageSubView battleNumberBg;
	private ImageSubView searchMenuCorps;
	private ImageSubView searchMenuRandom;
	private ImageSubView corpsFormWindow;
	
	SelectableGroupView friendListSwitch;
	SelectableGroupView searchSwitch;
	SelectableGroupView requestSwitch;
	
	TouchButton backButton;
	TouchButton moreButton;

	
	/**
	 * Bounds of "list_scroll" from the layout file; type-31 results are shown inside this frame.
	 */
	Rect listRect;
	
	/**
	 * Bounds of "search_list_scroll"; type-29 and type-30 results are shown inside this frame.
	 */
	Rect searchListRect;
	
	/**
	 * Latest response map. Every successful response handled in onSelected replaces it, and the
	 * keys read from it ("friend_request", "search", "deck", "name" and so on) depend on which
	 * request type filled it.
	 */
	HashMap friendData;
	/**
	 * Holds the battle buttons that buildFriendList creates; clearList empties it and release
	 * recycles each entry.
	 */
	ArrayList buttons;
	/**
	 * requestIds, fromGuids and toGuids are filled in step from the same "friend_request" entries,
	 * so index i in each list refers to the same request.
	 */
	ArrayList requestIds;
	ArrayList fromGuids;
	ArrayList toGuids;
	
	
	private final int tabFriend = 0;
	private final int tabRequest = 1;
	private final int tabSearch = 2;
	/**
	 * Unlike the three literal tab indexes, this one comes from a static field of
	 * APKExpansionFilesDownloaderActivitya, which the static block initializes when this class
	 * loads.
	 */
	private final int tabBattle = APKExpansionFilesDownloaderActivitya.battleTabIndex;
	ScrollLayout friendList;
	InfoView infoView;
	/**
	 * Each helper object here is given a reference back to this view when the instance is created.
	 * buttonDelegate is set on every button, switch and decision control this class makes.
	 */
	private FlagCallback sceneListener = new InitListener(this);
	private ButtonDelegate buttonDelegate = new ButtonClickListener(this);
	Releasable inputListener = new ReleaseHandler(this);
	private TextFieldDelegate textFieldDelegate = new SearchTextWatcher(this);
	/**
	 * Created anew by pauseAll with this view as its listener, and cleared through clearState in
	 * release.
	 */
	GameConnection pendingRequest;
	
	// one-time set-up run when this class is loaded
	static
	{
		APKExpansionFilesDownloaderActivitya.init();
	}
	
	/**
	 * Updates the ticket, friend point, friend and remaining counters, then adds one row per entry
	 * of "friend_request" below the rows already in friendList. Each row has a thumbnail, a
	 * decoded name, a visit button and a battle button, or else a win or lose marker. If the
	 * response is missing or has no such list, only the counters change. The list's content height
	 * is resized to cover every row plus one extra row when the page is full.
	 */
	final void buildFriendList()
	{
		battleNumberLabel.setText(String.format("%d", SaveDataManager.getInstance().getIntVariable("FBattleTicket")));
		
		// The shared more button is detached first, so it can be added again below the new rows
		// when another page exists.
		ResourceUtil.removeFromParent(this.moreButton);
		
		fpNumberLabel.setText(String.format("%d", SaveDataManager.getInstance().getIntVariable("FriendPoint")));
		
		int remaining = maxFriends - friendNum;
		
		friendNumberLabel.setText(String.format("%d", friendNum));
		remainingLabel.setText(String.format("%d", remaining));
		
		if ((friendData != null) && (friendData.get("friend_request") != null))
		{
			ArrayList requestItems = (ArrayList)friendData.get("friend_request");
			
			int requests = requestItems.size();
			
			// requests is a list size, so this block runs whenever the list is present, even when
			// it is empty.
			if (requests >= 0)
			{
				// チュートリアルレイアウト
				TutorialLayout tutorialLayout = new TutorialLayout("i_commu_friend.csv");
				Rect sheetRect = tutorialLayout.getBounds("friend_list_sheet");
				
				
				int height;
				int topEdge;
				
				
				// A full page gets one extra row of height for the more button: limit_num 10, 10
				// requests and offset 0 give 11 rows, so with an 80-pixel sheet the content is 880
				// pixels tall.
				if (requests == Integer.parseInt((String)friendData.get("limit_num")))
				{
					height = requests + 1 + this.offset;
				}
				else
				{
					height = this.offset + requests;
				}
				
				
				height *= sheetRect.height();
				friendList.setContentSize(friendList.getRect().width(), height);
				
				// Arrow alpha is set to 76 or 255 from the current content offset and the content
				// height just set; onScrollStart sets it again while scrolling.
				if (friendList.getContentOffsetY() < 0)
				{
					this.upArrow.setAlpha(76);
				}
				else
				{
					this.upArrow.setAlpha(255);
				}
				
				if (friendList.getContentOffsetY() + friendList.getRect().height() < friendList.getContentSize().height())
				{
					this.downArrow.setAlpha(76);
				}
				else
				{
					this.downArrow.setAlpha(255);
				}
				
				int sheetHeight = sheetRect.height();
				
				int rowId = 0;
				
				while (rowId < requests)
				{
					ImageSubView rowView = new ImageSubView(this.getContext());
					int left = sheetRect.left;
					 // Rows are stacked by offset, not rowId. With sheet top 20, height 80 and
					 // offset 3, the row spans 260 to 340, directly under three earlier rows.
					 topEdge = sheetRect.top + this.offset * sheetHeight;
					int right = sheetRect.left + sheetRect.width();
					int bottom = sheetRect.top + this.offset * sheetHeight + sheetHeight;
					rowView.setRect(new Rect(left, topEdge, right, bottom));
					
					// タイルの背景
					Bitmap tileBg = tutorialLayout.loadBitmap("friend_list_sheet");
					rowView.setImageBitmap(tileBg);
					this.friendList.addView(rowView);
					rowView.setEnabled(true);
					
					// サムネイル表示部分
					ImageSubView thumbnailWindow = (ImageSubView)tutorialLayout.createView("friend_thumbnail_window");
					rowView.addView(thumbnailWindow);
					
					// The "thumbnail" string is parsed as an int and padded to two digits, so "7"
					// loads "thumb_chr07.png" and "123" loads "thumb_chr123.png".
					int thumbnailIdx = Integer.parseInt((String)((HashMap)requestItems.get(rowId)).get("thumbnail"));
					
					ImageSubView thumbnailView = (ImageSubView)tutorialLayout.createView("friend_thumbnail");
					
					Bitmap thumbnail = DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", thumbnailIdx));
					
					thumbnailView.setImageBitmap(thumbnail);
					thumbnailWindow.addView(thumbnailView);
					
					// Names arrive Base64-encoded; flag 0 is Base64.DEFAULT. The bytes become a
					// String in the platform default charset.
					byte[] nameByte = Base64.decode((String)((HashMap)requestItems.get(rowId)).get("name"), 0);
					
					String name = new String(nameByte);
					
					TextView nameLabel = (TextView)tutorialLayout.createView("friend_name_label");
					nameLabel.setText(String.format("%s", name));
					rowView.addView(nameLabel);
					
					TouchButton visitButton = (TouchButton)tutorialLayout.createView("friend_visit_button");
					// The tag is the list-wide row number, not rowId. Rows of later pages
					// therefore get tags that continue past the earlier ones, in the same order
					// the type-18 handler appends to requestIds.
					visitButton.setTag(this.offset);
					visitButton.setDelegate(this.buttonDelegate);
					rowView.addView(visitButton);
					
					// 対戦ボタン
					TouchButton battleButton= (TouchButton)tutorialLayout.createView("battle_button1");
					
					battleButton.setTag(this.offset);
					battleButton.setDelegate(this.buttonDelegate);
					rowView.addView(battleButton);
					// Only battle buttons are kept in buttons; visit buttons and result markers
					// are not.
					this.buttons.add(battleButton);
					
					// Hidden by default and made visible only for result 0.
					battleButton.setVisibility(View.GONE);
					
					
					// "result" 0 shows the battle button, 1 adds the win marker, 2 adds the lose
					// marker, and any other value shows none of them. 1 and 2 are the same codes
					// setFriendBattle sends for a win and a loss.
					int result = Integer.parseInt((String)((HashMap)requestItems.get(rowId)).get("result"));
					
					if (result == 0)
					{
						// "対戦する"
						battleButton.setVisibility(View.VISIBLE);
					}
					else
					{
						if (result == 1)
						{
							// 勝ち
							rowView.addView((TouchButton)tutorialLayout.createView("battle_button2_win"));
						}
						else if (result == 2)
						{
							// 負け
							rowView.addView((TouchButton)tutorialLayout.createView("battle_button2_lose"));
						}
						
						
					}
					

					this.offset++;
					
					rowId++;
				}
				
				
				// Another page exists when the rows shown so far are fewer than all_num. With
				// limit 10 and 25 in all, page 0 (10 < 25) and page 1 (20 < 25) show the button,
				// and page 2 (30 < 25) does not.
				if ((this.page + 1) * Integer.parseInt((String)friendData.get("limit_num")) < Integer.parseInt((String)friendData.get("all_num")))
				{
					Rect moreButtonRect = tutorialLayout.getBounds("friend_list_more_button");
					// The button keeps its own width and height and is moved down by offset sheet
					// heights, which puts it just under the last row added.
					moreButton.setFrame(new Rect(moreButtonRect.left, moreButtonRect.top + this.offset * sheetRect.height(), moreButtonRect.left + moreButton.getRect().width(), moreButtonRect.top + this.offset * sheetRect.height() + moreButton.getRect().height()));
					moreButton.setClipChildren(true);
					// Listenerの登録
					moreButton.setDelegate(this.buttonDelegate);
					
					friendList.addView(moreButton);
				}
				
				// Released only after every view and bitmap for the rows has been created from
				// this layout.
				tutorialLayout.release();
			}
		}
		
		
	}
	
	
	
	
	
	
	
	
	/**
	 * Only passes the context on; the widgets and lists are created later in pauseAll, and the
	 * builders and release rely on them.
	 */
	public FriendListView(Context context)
	{
		super(context);
	}
	
	/**
	 * Builds the incoming-request rows the same way buildFriendList builds friend rows, using the
	 * "request_" layout entries. It adds no battle button, no result marker and no counters.
	 * Unlike the friend builder, it adds nothing when the list is empty, because requests must be
	 * above 0.
	 */
	private void buildRequestList()
	{
		ResourceUtil.removeFromParent(moreButton);
		
		int requests;
		if (friendData != null)
		{
			ArrayList requestItems = (ArrayList)friendData.get("friend_request");
			
			if (requestItems != null)
			{
				
				
				requests = requestItems.size();
				
				
		
				if (requests > 0)
				{
					// チュートリアルレイアウト
					TutorialLayout tutorialLayout = new TutorialLayout("i_commu_friend.csv");
					
					
					Rect sheetRect = tutorialLayout.getBounds("request_sheet");
					
										
					int height;
					int topEdge;
					
					
					// Same sizing rule as the friend list: a full page reserves one more row for
					// the more button.
					if (requests == Integer.parseInt((String)friendData.get("limit_num")))
					{
						height = requests + 1 + this.offset;
					}
					else
					{
						height = this.offset + requests;
					}
					
					
					
					height *= sheetRect.height();
					friendList.setContentSize(friendList.getRect().width(), height);
					
					if (friendList.getContentOffsetY() < 0)
					{
						this.upArrow.setAlpha(76);
					}
					else
					{
						this.upArrow.setAlpha(255);
					}
					
					if (friendList.getContentOffsetY() + friendList.getRect().height() < friendList.getContentSize().height())
					{
						this.downArrow.setAlpha(76);
					}
					else
					{
						this.downArrow.setAlpha(255);
					}
					
					int sheetHeight = sheetRect.height();
					
					int rowId = 0;
					
					while (rowId < requests)
					{
						ImageSubView rowView = new ImageSubView(this.getContext());
						int left = sheetRect.left;
						topEdge = sheetRect.top + this.offset * sheetHeight;
						int right = sheetRect.left + sheetRect.width();
						int bottom = sheetRect.top + this.offset * sheetHeight + sheetHeight;
						rowView.setRect(new Rect(left,topEdge,right,bottom));
						
						// タイルの背景
						Bitmap frameBg = tutorialLayout.loadBitmap("request_sheet");
						rowView.setImageBitmap(frameBg);
						this.friendList.addView(rowView);
						rowView.setEnabled(true);
						
						// サムネイル表示部分
						ImageSubView thumbnailWindow = (ImageSubView)tutorialLayout.createView("request_thumbnail_window");
						rowView.addView(thumbnailWindow);
						
						
						// The same "friend_request" list that requestItems holds, fetched again
						// for each row.
						ArrayList rowItems = (ArrayList)friendData.get("friend_request");
						
						int thumbnailIdx = Integer.parseInt((String)((HashMap)rowItems.get(rowId)).get("thumbnail"));
						ImageSubView thumbnailView = (ImageSubView)tutorialLayout.createView("request_thumbnail");
						
						Bitmap thumbnail = DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", thumbnailIdx));
						
						thumbnailView.setImageBitmap(thumbnail);
						thumbnailWindow.addView(thumbnailView);
						
						byte[] nameByte = Base64.decode((String)((HashMap)rowItems.get(rowId)).get("name"), 0);
						
						String name = new String(nameByte);
						TextView nameLabel = (TextView)tutorialLayout.createView("request_name_label");
						nameLabel.setText(String.format("%s", name));
						rowView.addView(nameLabel);
						
						TouchButton visitButton = (TouchButton)tutorialLayout.createView("request_visit_button");
						// Tagged with the running offset, so tags keep counting across pages in
						// the order the request ids were appended.
						visitButton.setTag(this.offset);
						visitButton.setDelegate(this.buttonDelegate);
						rowView.addView(visitButton);
						
						this.offset++;
						
						rowId++;
					}
					
					
					if ((this.page + 1) * Integer.parseInt((String)friendData.get("limit_num")) < Integer.parseInt((String)friendData.get("all_num")))
					{
						// The position comes from "request_more_button" while the same moreButton
						// instance is reused, so only its frame differs from the friend list.
						Rect moreButtonRect = tutorialLayout.getBounds("request_more_button");
						moreButton.setFrame(new Rect(moreButtonRect.left, moreButtonRect.top + this.offset * sheetRect.height(), moreButtonRect.left + moreButton.getRect().width(), moreButtonRect.top + this.offset * sheetRect.height() + moreButton.getRect().height()));

						moreButton.setClipChildren(true);
						// Listenerの登録
						moreButton.setDelegate(this.buttonDelegate);
						friendList.addView(moreButton);
					}
					
					tutorialLayout.release();
				}
			}
		}
		
		
	}
	
	
	/**
	 * Adds the code-search and random-search panels to listBackground, each with a localized label
	 * of up to three lines and a decision button wired to buttonDelegate. clearList detaches both
	 * panels again and drops the decision button references.
	 */
	final void setupSearchMenu()
	{
		// チュートリアルレイアウト
		TutorialLayout tutorialLayout = new TutorialLayout("i_commu_friend.csv");
		
		// コープス名
		searchMenuCorps = (ImageSubView)tutorialLayout.createView("search_menu_corps");
		listBackground.addView(searchMenuCorps);
		searchMenuCorps.setEnabled(true);
		searchCorpsLabel = (TextView)tutorialLayout.createView("search_menu_corps_label");
		searchCorpsLabel.setText(LocalizedStrings.get("commuFriend_label2"));
		searchMenuCorps.addView(searchCorpsLabel);
		searchCorpsLabel.setMaxLines(3);
		searchCorpsDecision = (TouchButton)tutorialLayout.createView("search_menu_corps_decision");
		// Listenerの登録
		searchCorpsDecision.setDelegate(this.buttonDelegate);
		
		searchMenuCorps.addView(searchCorpsDecision);
		
		// ランダム
		searchMenuRandom = (ImageSubView)tutorialLayout.createView("search_menu_ramdom");
		listBackground.addView(searchMenuRandom);
		searchMenuRandom.setEnabled(true);
		searchRandomLabel = (TextView)tutorialLayout.createView("search_menu_ramdom_label");
		searchRandomLabel.setText(LocalizedStrings.get("commuFriend_label3"));
		searchMenuRandom.addView(searchRandomLabel);
		searchRandomLabel.setMaxLines(3);
		searchRandomDecision = (TouchButton)tutorialLayout.createView("search_menu_ramdom_decision");
		// Listenerの登録
		searchRandomDecision.setDelegate(this.buttonDelegate);
		
		searchMenuRandom.addView(searchRandomDecision);
		
		tutorialLayout.release();
	}
	
	
	/**
	 * Shows the corps-name label and a form window that holds searchCodeForm. Any label and window
	 * from an earlier call are removed first, so repeated calls do not stack copies. Clearing the
	 * old window's children also detaches searchCodeForm before it is added to the new window; it
	 * is the single text field created in pauseAll.
	 */
	final void setupCorpsSearch()
	{
		

		// コープス名をリセットする
		if (corpsNameLabel != null)
		{
			ResourceUtil.removeFromParent(corpsNameLabel);
			corpsNameLabel = null;
		}
		
		if (corpsFormWindow != null)
		{

				corpsFormWindow.removeAllViews();
				ResourceUtil.removeFromParent(corpsFormWindow);
				corpsFormWindow.release();
				corpsFormWindow = null;
			
			
		}
		
		// チュートリアルレイアウト
		TutorialLayout tutorialLayout = new TutorialLayout("i_commu_friend.csv");
		// コープス検索
		corpsNameLabel = (TextView)tutorialLayout.createView("friend_search_corps_label");
		corpsNameLabel.setText(LocalizedStrings.get("commuFriend_corpsname"));
		
		listBackground.addView(corpsNameLabel);
		
		
		corpsFormWindow = (ImageSubView)tutorialLayout.createView("friend_search_corps_form_window");
		listBackground.addView(corpsFormWindow);
		corpsFormWindow.setEnabled(true);
		
		corpsFormWindow.addView(searchCodeForm);
		
		tutorialLayout.release();
	}
	
	/**
	 * Detaches the list and every search widget from listBackground and empties the rows.
	 * friendList is then put back as the only list content, so the next builder starts from an
	 * empty scroll area. offset is left unchanged here.
	 */
	final void clearList()
	{
		// すべてのリストを入れ替える。
		ResourceUtil.removeFromParent(friendList);
		ResourceUtil.removeFromParent(searchMenuCorps);
		ResourceUtil.removeFromParent(searchMenuRandom);
		ResourceUtil.removeFromParent(corpsNameLabel);
		ResourceUtil.removeFromParent(corpsFormWindow);
		

		
		// Clearing the children removes the battle buttons from view, and buttons is emptied to
		// match.
		friendList.removeAllViews();
		buttons.clear();
		listBackground.addView(friendList);
		
		
		// Once these references are null, release skips recycling the decision buttons that were
		// just detached.
		this.searchCorpsDecision = null;
		this.searchRandomDecision = null;
		
		
	}
	
	/**
	 * Fills friendList with one row per "search" entry, showing thumbnail, decoded name, level and
	 * friend text, or a single message label chosen by listType when there are no results. The
	 * content height is rows times sheet height: 4 results with an 80-pixel sheet give 320.
	 */
	private void buildSearchCodeList()
	{

		
		int searchSize = 0;
		int searchNum = 0;
		
		if ((friendData != null) && (friendData.get("search") != null))
		{
			ArrayList results = (ArrayList)friendData.get("search");
			
			searchNum = results.size();
			
		}

		// チュートリアルレイアウト
		TutorialLayout tutorialLayout = new TutorialLayout("i_commu_friend.csv");
		Rect sheetRect = tutorialLayout.getBounds("search_code_sheet");
		
		int sheetHeight = sheetRect.height();
		
		searchSize = sheetRect.height();
		
		friendList.setContentSize(friendList.getRect().width(), searchSize * searchNum);
		
		// The arrows are set to 76 or 255 from the content offset and the new content height,
		// before any rows are added.
		if (friendList.getContentOffsetY() > 0)
		{
			this.upArrow.setAlpha(76);
		}
		else
		{
			this.upArrow.setAlpha(255);
		}
		
		if (friendList.getContentOffsetY() - friendList.getRect().height() >= friendList.getContentSize().height())
		{
			this.downArrow.setAlpha(76);
		}
		else
		{
			this.downArrow.setAlpha(255);
		}
		
		
		// An empty or missing "search" list leads here; friendData can be null in this case
		// because nothing else is read from it.
		if (searchNum == 0)
		{
				
				if (this.listType == 0)
				{
					
					noneLabel = (TextView)tutorialLayout.createView("friend_search_code_none_label");
					noneLabel.setText(LocalizedStrings.get("commuFriend_noRest3"));
					this.friendList.addView(noneLabel);

					noneLabel.setMaxLines(2);
					
					
				}
				else if (this.listType == 1)
				{
					
					noneLabel = (TextView)tutorialLayout.createView("friend_search_code_none_label");
					noneLabel.setText(LocalizedStrings.get("commuFriend_noRest4"));
					this.friendList.addView(noneLabel);
					
					
					noneLabel.setMaxLines(2);
					
				}
				else if (this.listType == 2)
				{
					
					noneLabel = (TextView)tutorialLayout.createView("friend_search_random_none_label");
					noneLabel.setText(LocalizedStrings.get("commuFriend_noRest5"));
					this.friendList.addView(noneLabel);
					
					
					noneLabel.setMaxLines(2);
					
				}
				
				
				
			
			
		}
		else
		{
				
			
				int rowId = 0;
				
				
				while (rowId < searchNum)
				{
					ImageSubView rowView = new ImageSubView(this.getContext());
					// Uses the same offset stacking as the other builders. The search handlers
					// reset offset to 0 first, so results start at the top of the list.
					rowView.setRect(new Rect(sheetRect.left, sheetRect.top + (this.offset * sheetHeight), sheetRect.left + sheetRect.width(), sheetRect.top + (this.offset * sheetHeight) + sheetHeight));

					// タイルの背景
					Bitmap frameBg = tutorialLayout.loadBitmap("search_code_sheet");
					rowView.setImageBitmap(frameBg);
					this.friendList.addView(rowView);
					rowView.setEnabled(true);
					
					// サムネイル表示部分
					ImageSubView thumbnailWindow = (ImageSubView)tutorialLayout.createView("search_code_thumbnail_window");
					rowView.addView(thumbnailWindow);
					
					
					ArrayList results = (ArrayList)friendData.get("search");
					
					int thumbnailIdx = Integer.parseInt((String)((HashMap)results.get(rowId)).get("thumbnail"));
					
					ImageSubView thumbnailView = (ImageSubView)tutorialLayout.createView("search_code_thumbnail");
					
					Bitmap thumbnail = DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", thumbnailIdx));
					
					thumbnailView.setImageBitmap(thumbnail);
					thumbnailWindow.addView(thumbnailView);
					
					byte[] nameByte = Base64.decode((String)((HashMap)results.get(rowId)).get("name"), 0);
					
					String name = new String(nameByte);
					TextView nameLabel = (TextView)tutorialLayout.createView("search_code_name_label");
					nameLabel.setText(String.format("%s", name));
					rowView.addView(nameLabel);
					
					TextView levelLabel = (TextView)tutorialLayout.createView("search_code_level_label");
					// Level and friend values are shown as the strings received, without parsing.
					levelLabel.setText((String)((HashMap)results.get(rowId)).get("level"));
					rowView.addView(levelLabel);
					
					
					
					TextView friendLabel = (TextView)tutorialLayout.createView("search_code_friend_label");
					friendLabel.setText((String)((HashMap)results.get(rowId)).get("friend"));
					rowView.addView(friendLabel);
					
					TouchButton visitButton = (TouchButton)tutorialLayout.createView("search_code_visit_button");
					visitButton.setTag(this.offset);
					visitButton.setDelegate(this.buttonDelegate);
					rowView.addView(visitButton);
					
					this.offset++;
					
					rowId++;
				}
				
			
		}
		
		
		
		tutorialLayout.release();
		
	}
	
	/**
	 * Turns the first deck in results.deck.cardArray into Card objects and, only if both the
	 * player's deck 0 and that deck have cards, runs a local simulated battle. It stores the deck,
	 * session seed and point gain, and reports win (1) or loss (2) for the request id through a
	 * new GameConnection. If either deck is empty, an OK dialog is shown instead.
	 */
	private void setFriendBattle(HashMap results)
	{
		
		ArrayList cardArray = (ArrayList)((HashMap)results.get("deck")).get("cardArray");
		
		ArrayList deck = null;
		
		
		// Only the first entry of cardArray is used; any other decks in the response are ignored.
		deck = (ArrayList)cardArray.get(0);
		
		ArrayList friendDecks = new ArrayList();
		
		Iterator iterator = deck.iterator();
		
		while(iterator.hasNext())
		{
			HashMap hashMap = (HashMap)iterator.next();
			Card card = new Card().fromMap(hashMap);
			friendDecks.add(card);
		}
		
		if ((Card.getDeck(0).size() > 0) && (friendDecks.size() > 0))
		{
			
			this.battleDecks = null;
			this.battleDecks = friendDecks;
		
			// The seed is drawn and applied before simulateBattle, so the simulation runs after
			// the seeded reset.
			this.battleSession = RootViewController.randomInt();
			
			// randomシード
			SaveDataManager.getInstance().nextSeededRandom(this.battleSession);
			
			int result = 0;
			int gain;
			
			
			// Win: "FriendPoint" is passed with 5 and 5 is kept as the gain. Loss: 3 for both. The
			// result code follows the same 1/2 scheme that buildFriendList reads back.
			if (BattleView.simulateBattle(Card.getDeck(0), friendDecks, 0))
			{
				SaveDataManager.getInstance().spendResource("FriendPoint", 5);
				gain = 5;
				result = 1;
				
			}
			else
			{
				SaveDataManager.getInstance().spendResource("FriendPoint", 3);
				result = 2;
				gain = 3;
			}
			
			
			
			 // One "GAFriendBattle" unit is passed to spendResource for every simulated battle,
			 // win or loss.
			 SaveDataManager.getInstance().spendResource("GAFriendBattle", 1);
			 // 通信
			GameConnection gameInformation = new GameConnection();
			
			gameInformation.requestFriendAnswer((String)results.get("id"), result);
			gameInformation.listener = this;
			gameInformation.retryOrSave();
			this.friendPointGain = gain;
		}
		else
		{
			// Here at least one deck is empty. If the player's deck has cards, the friend's deck
			// is the empty one and modal2 is shown; otherwise the player's own deck is empty and
			// modal3 is shown.
			if (Card.getDeck(0).size() > 0)
			{
				// モーダルダイアログ出現
				ModalView modal = ModalView.showOk(LocalizedStrings.get("commuFriend_modal2"));
				this.addView(modal);
				
			}
			else
			{
				// モーダルダイアログ出現
				ModalView modal = ModalView.showOk(LocalizedStrings.get("commuFriend_modal3"));
				this.addView(modal);
				
			}
		}
		
		

		
		
	}

	/**
	 * Returns this so the mode can be set while the view is being created.
	 */
	public FriendListView setMode(int mode)
	{
		this.mode = mode;
		return this;
	}
	

	
	/**
	 * Required by ScrollListener; nothing happens when scrolling stops.
	 */
	@Override
	public void onScrollFinished(ScrollLayout sectionListView)
	{
		
	}
	
	/**
	 * Updates the arrow alpha when a scroll begins, using the full and dim alpha values from
	 * APKExpansionFilesDownloaderActivitya rather than the 255 and 76 literals the builders use.
	 */
	@Override
	public void onScrollStart(ScrollLayout sectionListView)
	{
		int alpha = APKExpansionFilesDownloaderActivitya.fullAlpha;
		int defaultAlpha = APKExpansionFilesDownloaderActivitya.dimAlpha;
		
		if (sectionListView.getContentOffsetY() > 0)
		{
			this.upArrow.setAlpha(defaultAlpha);
		}
		else
		{
			this.upArrow.setAlpha(alpha);
		}
		
		if (sectionListView.getContentOffsetY() * sectionListView.getRect().height() <= sectionListView.getContentSize().height())
		{
			this.downArrow.setAlpha(defaultAlpha);
		}
		else
		{
			this.downArrow.setAlpha(alpha);
		}
	}
	
	/**
	 * Required by ScrollListener; flings need no handling here.
	 */
	@Override
	public void onFling(ScrollLayout sectionListView, boolean flag)
	{
		
	}
	
	/**
	 * Handles results by requestType. In every case, the branch taken when isDataReady() returns
	 * true is the one that reads responseData; the other branch only logs.
	 */
	@Override
	public void onSelected(GameConnection connection)
	{
		// Types 29 and 30 show search results in searchListRect and type 31 in listRect. Type 18
		// loads a friend or request page, 21 starts the simulated friend battle, and 26 opens the
		// battle view. Other request types are ignored.
		switch (connection.requestType)
		{
		case 29:
			
			if (connection.isDataReady())
			{
				if ((boolean)true)
				{
					GlUtils.logInfo("DEBUG", String.format("Sch110通信成功 %s",connection.responseData));
				}

				
				
				this.friendData = null;
				this.friendData = connection.responseData;
				
				// Detaching, emptying and re-adding the list gives the new results an empty list
				// before the frame is changed.
				ResourceUtil.removeFromParent(friendList);
				ResourceUtil.removeAllChildren(friendList);
				
				this.listBackground.addView(friendList);
				
				
				friendList.setFrame(this.searchListRect);
				
				
				// Reset so the first result row is placed at the top of the list.
				this.offset = 0;
				this.buildSearchCodeList();
				
				
				
				
			}
			else
			{
				if ((boolean)true)
				{
					GlUtils.logInfo("DEBUG", "Sch110通信失敗");
				}
				
				
			}
			
			break;
			
		case 30:
			
			if (connection.isDataReady())
			{
				if ((boolean)true)
				{
					GlUtils.logInfo("DEBUG", String.format("Sch120通信成功 %s",connection.responseData));
				}

				
				
				this.friendData = null;
				this.friendData = connection.responseData;
				
				ResourceUtil.removeFromParent(friendList);
				ResourceUtil.removeAllChildren(friendList);
				
				this.listBackground.addView(friendList);
				
				
				friendList.setFrame(this.searchListRect);

				
				
				this.offset = 0;
				this.buildSearchCodeList();
				
				
				
				
			}
			else
			{
				if ((boolean)true)
				{
					GlUtils.logInfo("DEBUG", "Sch120通信失敗");
				}
				
				
			}
			
			break;
			
		case 31:
			if (connection.isDataReady())
			{
				if ((boolean)true)
				{
					GlUtils.logInfo("DEBUG", String.format("Sch130通信成功 %s",connection.responseData));
				}

				
				
				this.friendData = null;
				this.friendData = connection.responseData;
				
				ResourceUtil.removeFromParent(friendList);
				ResourceUtil.removeAllChildren(friendList);
				
				this.listBackground.addView(friendList);
				
				
				friendList.setFrame(this.listRect);

				
				
				this.offset = 0;
				this.buildSearchCodeList();
				
				
				
				
			}
			else
			{
				if ((boolean)true)
				{
					GlUtils.logInfo("DEBUG", "Sch130通信失敗");
				}
				
				
			}
			
			
			
			break;
		case 18:
			
			if (connection.isDataReady())
			{
				if ((boolean)true)
				{
					GlUtils.logInfo("DEBUG", String.format("fdr110通信成功 %s",connection.responseData));
				}

				
				
				this.friendData = null;
				this.friendData = connection.responseData;
				
				if (this.friendData != null)
				{
					
					// Both counts arrive as strings and are parsed here; buildFriendList uses them
					// for its counters.
					this.friendNum = Integer.parseInt((String)friendData.get("num"));
					this.maxFriends = Integer.parseInt((String)friendData.get("max"));
					
				}
				else
				{
					this.friendNum = 0;
					this.maxFriends = 0;
				}
				
				// Page 0 starts the id lists over, and later pages append. Three requests on page
				// 0 and two on page 1 leave five entries in each list.
				if (this.page == 0)
				{
					this.requestIds.clear();
					this.fromGuids.clear();
					this.toGuids.clear();
					if (this.friendData != null)
					{
						ArrayList requestItems = (ArrayList)friendData.get("friend_request");
						if (requestItems != null)
						{
							for(int i = 0; i < requestItems.size(); i++)
							{
								HashMap hashMap = (HashMap)requestItems.get(i);
								requestIds.add((String) hashMap.get("id"));
								fromGuids.add((String) hashMap.get("from_guid"));
								toGuids.add((String) hashMap.get("to_guid"));
								
							}
						}
						
					}
				}
				else
				{
					if (this.friendData != null)
					{
						ArrayList requestItems = (ArrayList)friendData.get("friend_request");
						if (requestItems != null)
						{
							for(int idx = 0; idx < requestItems.size(); idx++)
							{

								requestIds.add((String)((HashMap)requestItems.get(idx)).get("id"));
								fromGuids.add((String)((HashMap)requestItems.get(idx)).get("from_guid"));
								toGuids.add((String)((HashMap)requestItems.get(idx)).get("to_guid"));
								
							}
						}
					}
					
				}
				
				// Non-first pages scroll the list back to the origin before their rows are added.
				if (this.page != 0)
				{
					friendList.scrollToPoint(new Point(0, 0), false);
				}
				
				// Mode 1 shows the request list; any other mode shows the friend list.
				if (this.mode == 1)
				{
					this.buildRequestList();
				}
				else
				{
					this.buildFriendList();
				}
				
			}
			else
			{
				if ((boolean)true)
				{
					GlUtils.logInfo("DEBUG", String.format("fdr110通信失敗 %s",connection.responseData));
				}
				
				
			}
			
			break;
		case 21:
			if (connection.isDataReady())
			{
				if ((boolean)true)
				{
					GlUtils.logInfo("DEBUG", String.format("fdr140通信成功 %s",connection.responseData));
				}

				
				
				this.friendData = null;
				this.friendData = connection.responseData;
				
				// The response itself is passed on; setFriendBattle reads its "deck" and "id"
				// keys.
				this.setFriendBattle(this.friendData);
				
			}
			else
			{
				if ((boolean)true)
				{
					GlUtils.logInfo("DEBUG", "fdr140通信失敗");
				}
				
				
			}
			
			
			break;
		case 26:
			if (connection.isDataReady())
			{
				if ((boolean)true)
				{
					GlUtils.logInfo("DEBUG", String.format("fdr250通信成功 %s",connection.responseData));
				}

				// The corps image defaults to 1 when the deck has no "corpsImage" entry.
				int corpsNum = 1;

				// Deck, corps image and name are read from the response stored earlier in
				// friendData, not from this connection. That is why friendData is replaced only
				// after the battle view is set up.
				if (((HashMap)this.friendData.get("deck")).get("corpsImage") != null)
				{
					corpsNum = Integer.parseInt((String)((HashMap)this.friendData.get("deck")).get("corpsImage"));
				}
				
				
				String name = (String)this.friendData.get("name");
				name = new String(Base64.decode(name, 0));
				// 対戦
				BattleView.startListThread(this.battleDecks);
				
				// randomシード
				SaveDataManager.getInstance().nextSeededRandom(this.battleSession);
				
				// The player's deck 0 faces the stored friend deck, with the decoded name, corps
				// image number and the 5 or 3 point gain from the simulation.
				BattleView battle = new BattleView(this.getContext()).setupBattle(Card.getDeck(0), this.battleDecks, name, corpsNum, this.friendPointGain);
				battle.bgEffect = sceneListener;
				
				// The new battle view goes to the root controller with false as its second
				// argument.
				RootViewController.getInstance().onViewVisibilityChanged(battle, false);
				
				this.friendData = null;
				this.friendData = connection.responseData;
				
			}
			else
			{
				if ((boolean)true)
				{
					GlUtils.logInfo("DEBUG", String.format("fdr250通信失敗 %s",connection.responseData.get("num")));
				}
				
				
			}
			
			
			break;
		}
		
	}
	/**
	 * Builds the whole screen after the superclass pause: background, info text, back button,
	 * character, friend-point display, the three tab switches, list frame, counters, arrows and
	 * battle ticket label. It also resets page, offset, listType and the request lists, and
	 * creates a new pendingRequest. This must run before any builder or response handler, because
	 * they all use the widgets and lists created here.
	 */
	@Override
	public void pauseAll()
	{
		super.pauseAll();
		pendingRequest = null;
		
		pendingRequest = new GameConnection();
		pendingRequest.listener = this;
		
		// チュートリアルレイアウト
		TutorialLayout tutorialLayout = new TutorialLayout("i_commu_friend.csv");
		
		// 背景
		background = (ImageSubView)tutorialLayout.createView("bg");
		
		this.addView(background);
		
		infoView = new InfoView(this.getContext());
		infoView.setText(LocalizedStrings.get("info_friend"));
		this.addView(infoView);
		backButton = (TouchButton)tutorialLayout.createView("back");
		// Listenerを登録する
		backButton.setDelegate(this.buttonDelegate);
		this.addView(backButton);
		
		// キャラ表示
		character = (ImageSubView)tutorialLayout.createView("chara");
		
		this.addView(character);
		this.fpDisplay = (ImageSubView)tutorialLayout.createView("fp_display");
		this.addView(fpDisplay);
		
		this.fpNumberLabel = (TextView)tutorialLayout.createView("fp_number");
		fpNumberLabel.setText(String.format("%d", SaveDataManager.getInstance().getIntVariable("FriendPoint")));
		this.addView(fpNumberLabel);
		
		
		// SelectableGroup
		this.friendListSwitch = (SelectableGroupView)tutorialLayout.createView("friend_list_switch");
		this.friendListSwitch.setDelegate(this.buttonDelegate);
		this.addView(this.friendListSwitch);
		
		// A pressed scale of 1.0 keeps the tab switches at full size while they are pressed.
		this.friendListSwitch.pressedScale = 1.0f;
		
		this.requestSwitch = (SelectableGroupView)tutorialLayout.createView("request_switch");
		this.requestSwitch.setDelegate(this.buttonDelegate);
		this.addView(this.requestSwitch);
		
		this.requestSwitch.pressedScale = 1.0f;
		
		
		
		this.searchSwitch = (SelectableGroupView)tutorialLayout.createView("search_switch");
		this.searchSwitch.setDelegate(this.buttonDelegate);
		this.addView(this.searchSwitch);
		
		this.searchSwitch.pressedScale = 1.0f;
		
		
		
		// Tabの登録
		ArrayList views = new ArrayList();
		// Tabのグループを作成
		views.add(friendListSwitch);
		views.add(requestSwitch);
		views.add(searchSwitch);
		
		// All three switches get the same list of views as their group.
		this.friendListSwitch.setGroupViews(views);
		this.searchSwitch.setGroupViews(views);
		this.requestSwitch.setGroupViews(views);
		
		this.listBackground = (ImageSubView)tutorialLayout.createView("list_box_bg");
		
		this.listBackground.setEnabled(true);
		
		this.addView(listBackground);
		
		this.friendNumberLabel = (TextView)tutorialLayout.createView("friend_number");
		this.addView(friendNumberLabel);
		
		this.friendNumberLabel.setGravity(Gravity.RIGHT);
		
		this.remainingLabel = (TextView)tutorialLayout.createView("remaining_number");
		this.addView(this.remainingLabel);
		
		this.remainingLabel.setGravity(Gravity.RIGHT);
		
		this.upArrow = (ImageSubView)tutorialLayout.createView("up");
		this.addView(upArrow);
		
		this.downArrow = (ImageSubView)tutorialLayout.createView("down");
		this.addView(downArrow);
		
		this.battleNumberBg = (ImageSubView)tutorialLayout.createView("comu_battle_number");
		this.addView(battleNumberBg);
		this.battleNumberLabel = (TextView)tutorialLayout.createView("comu_battle_number_label");
		battleNumberBg.addView(battleNumberLabel);
		
		battleNumberLabel.setText(String.format("%d", SaveDataManager.getInstance().getIntVariable("FBattleTicket")));
		
		this.page = 0;
		
		buttons = new ArrayList();
		
		requestIds =  new ArrayList();
		fromGuids = new ArrayList();
		toGuids = new ArrayList();
		
		
		
		// A single more button is created here; both list builders reuse it and only move it.
		moreButton = (TouchButton)tutorialLayout.createView("friend_list_more_button");
		
		
		offset = 0;
		
		// UI
		friendList = (ScrollLayout)tutorialLayout.createView("list_scroll");
		listBackground.addView(friendList);
		
		// Makes this view receive the list's scroll callbacks, including onScrollStart, which
		// updates the arrows.
		friendList.scrollListener = this;
		
		
		// Created once here but given a parent only when setupCorpsSearch places it in its form
		// window.
		searchCodeForm = (TextField)tutorialLayout.createView("friend_search_code_form_label");
		
		searchCodeForm.setTextFieldDelegate(this.textFieldDelegate);
		
		
		listType = 0;
		
		listRect = tutorialLayout.getBounds("list_scroll");
		
		searchListRect = tutorialLayout.getBounds("search_list_scroll");
		
		// The friend list tab is selected before the layout file is released.
		this.friendListSwitch.select();
		
		tutorialLayout.release();
		
		new ImageCacheTask().execute(0);
		
		
	}
	
	
	
	/**
	 * Only a cancelled type-18 request is handled: a new CommuScreen is created and passed to the
	 * root controller's onViewClosed with true. Other cancellations are ignored.
	 */
	@Override
	public void onCancelled(GameConnection connection)
	{
		CommuScreen commu;
		
		switch (connection.requestType)
		{
		case 18:
			
			commu = new CommuScreen(this.getContext());
			RootViewController.getInstance().onViewClosed(commu, true);
			
			break;
		
		}
	}
	
	@Override
	public void onScrollUpdate(ScrollLayout arg0)
	{
		// do nothing
		
	}
	
	
	
	
	/**
	 * The whole view tree is recycled and this view is detached first. Then each widget it still
	 * holds is released or recycled and its field is set to null. The battle cards and battle
	 * buttons are released one by one, and pendingRequest is cleared, before the superclass
	 * release runs last.
	 */
	@Override
	public void release()
	{

		
		ResourceUtil.recycleViewTree(this);
		ResourceUtil.removeFromParent(this);
		
		
		if (this.infoView != null)
		{
			
			this.infoView.release();
			
			infoView = null;
		}
		
		if (background != null)
		{
			this.background.release();
			this.background = null;
		}
		
		if (character != null)
		{
			this.character.release();
			this.character = null;
		}
		
		
		if (this.fpDisplay != null)
		{
			this.fpDisplay.release();
			this.fpDisplay = null;
		}
		
		if (this.listBackground != null)
		{
			this.listBackground.release();
			this.listBackground = null;
		}
		
		
		if (this.upArrow != null)
		{
			this.upArrow.release();
			this.upArrow = null;
		}
		
		if (this.downArrow != null)
		{
			this.downArrow.release();
			this.downArrow = null;
		}
		
		if (this.battleNumberBg != null)
		{
			this.battleNumberBg.release();
			this.battleNumberBg = null;
		}
		
		if (this.searchMenuCorps != null)
		{
			this.searchMenuCorps.release();
			this.searchMenuCorps = null;
		}
		if (this.searchMenuRandom != null)
		{
			this.searchMenuRandom.release();
			this.searchMenuRandom = null;
		}
		
		if (this.corpsFormWindow != null)
		{
			
			this.corpsFormWindow.release();

			this.corpsFormWindow = null;
		}
		
		
		if (this.friendListSwitch != null)
		{
			this.friendListSwitch.recycle();
			this.friendListSwitch = null;
		}
		
		if (this.searchSwitch != null)
		{
			this.searchSwitch.recycle();
			this.searchSwitch = null;
		}
		
		if (this.requestSwitch != null)
		{
			this.requestSwitch.recycle();
			this.requestSwitch = null;
		}
		
		if (this.backButton != null)
		{
			this.backButton.recycle(); 
			this.backButton = null;
		}
		
		if (this.moreButton != null)
		{
			
			this.moreButton.recycle();
			this.moreButton = null;
		}
		
		if (this.searchCorpsDecision != null)
		{
			this.searchCorpsDecision.recycle();
			this.searchCorpsDecision = null;
		}
		
		if (this.searchRandomDecision != null)
		{
			this.searchRandomDecision.recycle();
			this.searchRandomDecision = null;	
		}
		
		// Plain text labels are only dereferenced here, with no release or recycle call.
		if (this.friendNumberLabel != null)
		{
			this.friendNumberLabel = null;
			
		}
		
		if (this.remainingLabel != null)
		{
			this.remainingLabel = null;
		}
		
		if (this.fpNumberLabel == null)
		{
			this.fpNumberLabel = null;
		}
		
		if (this.battleNumberLabel != null)
		{
			this.battleNumberLabel = null;
		}
		
		if (this.searchCodeForm != null)
		{
			this.searchCodeForm.release();
			this.searchCodeForm = null;
		}
		
		if (this.searchCorpsLabel != null)
		{
			this.searchCorpsLabel = null;
		}
		
		if (this.searchRandomLabel == null)
		{
			this.searchRandomLabel = null;
		}
		
		if (this.corpsNameLabel == null)
		{
			this.corpsNameLabel = null;
		}
		
		if (this.noneLabel == null)
		{
			this.noneLabel = null;
		}
		
		if (this.friendList != null)
		{
			this.friendList.reset();
			this.friendList = null;
		}
		
		if (friendData == null)
		{
			friendData = null;
		}
		
		if (this.requestIds != null)
		{
			this.requestIds.clear();
			this.requestIds = null;
		}
		
		if (this.fromGuids != null)
		{
			this.fromGuids.clear();
			this.fromGuids = null;
		}
		
		if (this.toGuids != null)
		{
			this.toGuids.clear();
			this.toGuids = null;	
		}
		
		if (this.battleDecks != null)
		{
			// Null entries in battleDecks are skipped; the rest are released before the list is
			// cleared.
			for(Iterator itr = this.battleDecks.iterator(); itr.hasNext();)
			{
				Card card = (Card) itr.next();
				
				if(card != null)
				{
					card.release();
				}
			}
			battleDecks.clear();
			battleDecks = null;
			
		}
		
		if (this.buttons != null)
		{
			Iterator iterator = this.buttons.iterator();
			
			 while( iterator.hasNext())
			 {
				 TouchButton button = (TouchButton)iterator.next();
				 
				 button.recycle();
			 }
			 this.buttons.clear();
			 this.buttons = null;
			
		}
		
		
		// clearState is called on the connection created in pauseAll before the reference is
		// dropped.
		if (this.pendingRequest != null)
		{
			this.pendingRequest.clearState();
			this.pendingRequest = null;
		}
		
		
		
		
		// The superclass release runs only after every field of this class has been handled.
		super.release();
	}

	

}
