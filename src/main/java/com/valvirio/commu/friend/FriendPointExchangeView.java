/*
 * Builds a screen that lists the rows of friend_point.csv as goods and lets the player trade saved
 * FriendPoint for one row at a time. buildView runs on attach. It lays out one scroll row and one
 * tagged exchange button per CSV row, then covers everything with a dimmed overlay, a message and
 * a full-screen ok button until that button is tapped. Tapping an affordable exchange button opens
 * a yes/no modal and records the row in selectedIndex. onViewShown then checks the stock limit for
 * that item type, deducts the cost, sends a request and disables rows that are no longer
 * affordable. release drops every held view and the CSV.
 */
package com.valvirio.commu.friend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.battle.ValueHolder;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.MessageFeedView;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.ScrollLayout;
import com.valvirio.config.dialog.ScrollListener;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;

/**
 * Acts as its own button delegate and scroll listener, and is handed to each confirmation modal as
 * its delegate, so taps and modal callbacks on this screen all arrive in onTouched, onViewTapped
 * or onViewShown.
 */
public class FriendPointExchangeView extends BaseLayout implements
		ViewListener, ScrollListener, ButtonDelegate {
	private InfoView titleLabel;
	private ImageSubView background;
	private ImageSubView friendPointWindow;
	private ImageSubView pointBase;
	private ImageSubView dimOverlay;
	private ImageSubView chara;
	private TouchButton backButton;
	private TouchButton okButton;
	private ScrollLayout scrollView;
	private TextView friendPointLabel;
	private MessageFeedView commuMessage;
	/**
	 * Holds the exchange buttons in CSV row order, so index i here and row i of friend_point.csv
	 * describe the same item; the re-check loop in onViewShown relies on that match.
	 */
	private ArrayList exchangeButtons;

	/**
	 * Copy of the saved FriendPoint value read in buildView; onViewShown lowers it and writes it
	 * back, and every affordability check compares against it.
	 */
	private int friendPoint;
	/**
	 * CSV row index of the button whose confirmation modal was opened last; onViewShown charges
	 * for this row.
	 */
	private int selectedIndex;
	/**
	 * True from an exchange tap until onViewTapped, so a second tap cannot stack another
	 * confirmation modal on top of the first.
	 */
	private boolean pending;

	static {
		// Runs once when the class is loaded, before any instance is constructed.
		APKExpansionFilesDownloaderActivitya.init();
	}

	public FriendPointExchangeView(Context context) {
		super(context);
	}

	@Override
	public void onAttachedToWindow() {
		// Builds only once a root view exists; every attach that passes this check adds a fresh
		// set of children.
		if (this.getRootView() != null) {
			buildView();
		}
	}

	private void buildView() {
		// 知り合いグッズ交換
		Context context = this.getContext();
		// Each row is a String array: index 1 is the item name, 2 the point cost as a decimal
		// integer, 3 the item type, and for type card 4 and 5 are the card id and level.
		ArrayList friendPointCSV = getFriendPointCSV();
		TutorialLayout layout = new TutorialLayout("i_commu_point.csv");
		
		background = (ImageSubView) layout.createView("bg");
		this.addView(background);
		// タイトル
		titleLabel = new InfoView(context);
		titleLabel.setText(LocalizedStrings.get("info_friendPoint"));
		this.addView(titleLabel);
		// 戻るボタン
		backButton = (TouchButton) layout.createView("back");
		backButton.setDelegate(this);
		this.addView(backButton);
		// 知り合いポイント表示
		friendPointWindow = (ImageSubView) layout
				.createView("friend_point_window");
		this.addView(friendPointWindow);
		// おじさん
		chara = (ImageSubView) layout.createView("chara");
		this.addView(chara);
		// 現在のポイント取得
		friendPoint = SaveDataManager.getInstance().getIntVariable("FriendPoint");
		// 交換ボタンリスト初期化
		exchangeButtons = new ArrayList();
		// ポイント表示
		friendPointLabel = (TextView) layout.createView("friend_point_label");
		friendPointLabel.setText(String.format("%d", friendPoint));
		this.addView(friendPointLabel);
		// アイテムリスト
		pointBase = (ImageSubView) layout.createView("point_base");
		this.addView(pointBase);
		pointBase.setEnabled(true);
		// ベース取得
		Rect base = layout.getBounds("base");

		// スクロールビュー配置
		scrollView = (ScrollLayout) layout.createView("scroll");
		// Content height is the row count times one row height; for example 5 rows of height 120
		// give a content height of 600, matching the row offsets used in the loop below.
		scrollView.setContentSize(scrollView.getRect().width(),
				((friendPointCSV.size() + 0) * base.height()));

		scrollView.scrollListener = this;
		pointBase.addView(scrollView);
		for (int i = 0; i < friendPointCSV.size(); i++) {
			// アイテム
			String[] strs = (String[]) friendPointCSV.get(i);
			ImageSubView baseFrame = new ImageSubView(context);
			// Row i sits i row heights below the template bounds: with base.top 10 and height 120,
			// row 2 spans 250 to 370 in the scroll content.
			baseFrame.setRect(new Rect(base.left, base.top + (base.height() * i), base.left +  base.width(), base.top + (base.height() * i) + base.height()));
			baseFrame.setImageBitmap(DownloadManager
					.loadBitmap("store_item_base.png"));
			scrollView.addView(baseFrame);

			// 写真枠
			ImageSubView imageFrame = (ImageSubView) layout
					.createView("image_window");
			baseFrame.addView(imageFrame);
			// アイテム写真
			ImageSubView itemImage = (ImageSubView) layout
					.createView("goods_image");
			baseFrame.addView(itemImage);

			// アイテム名
			TextView itemName = (TextView) layout.createView("name_label");
			// Name, cost and button are created from the same template for every row, so their top
			// margins are shifted by i row heights to land in row i instead of all stacking on row
			// 0.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemName.getLayoutParams();
			params.gravity = Gravity.LEFT;
			params.setMargins(params.leftMargin, params.topMargin
					+ (base.height() * i), params.rightMargin, params.topMargin + (base.height() * i) + params.height);
			itemName.setLayoutParams(params);
			itemName.setGravity(Gravity.CENTER);
			scrollView.addView(itemName);

			// 交換に必要なポイント
			TextView changePoint = (TextView) layout
					.createView("change_point_label");
			params = (FrameLayout.LayoutParams) changePoint.getLayoutParams();
			params.gravity = Gravity.LEFT;
			params.setMargins(params.leftMargin, params.topMargin
					+ (base.height() * i), params.rightMargin, params.topMargin
					+ (base.height() * i) + params.height);
			changePoint.setLayoutParams(params);
			changePoint.setGravity(Gravity.CENTER);
			scrollView.addView(changePoint);

			// 交換ボタン
			TouchButton exchangeButton = (TouchButton) layout
					.createView("exchange_button1");
			params = (FrameLayout.LayoutParams) exchangeButton.getLayoutParams();
			params.gravity = Gravity.LEFT;
			params.setMargins(params.leftMargin, params.topMargin + (base.height() * i), params.rightMargin, params.topMargin + (base.height() * i) + params.height);
			exchangeButton.setLayoutParams(params);
			// The tag carries the row index; onTouched casts it back to Integer to find the CSV
			// row, so every view that reaches that branch needs an Integer tag.
			exchangeButton.setTag((i + 0));
			exchangeButton.delegate = this;
			scrollView.addView(exchangeButton);
			// Each known type picks its own image; a type not listed here leaves the image, name
			// and cost text unset but still gets a button.
			String itemType = strs[3];
			if (itemType.equals("h_ticket")) {
				itemImage
						.setImageBitmap(DownloadManager.loadBitmap("ticket1.png"));
				itemName.setText(strs[1]);
				changePoint.setText(strs[2]);
			} else if (itemType.equals("c_ticket")) {
				itemImage
						.setImageBitmap(DownloadManager.loadBitmap("ticket3.png"));
				itemName.setText(strs[1]);
				changePoint.setText(strs[2]);
			} else if (itemType.equals("p_ticket")) {
				itemImage
						.setImageBitmap(DownloadManager.loadBitmap("ticket2.png"));
				itemName.setText(strs[1]);
				changePoint.setText(strs[2]);
			} else if (itemType.equals("b_potion")) {
				itemImage
						.setImageBitmap(DownloadManager.loadBitmap("potion.png"));
				itemName.setText(strs[1]);
				changePoint.setText(strs[2]);
			} else if (itemType.equals("card")) {
				// Card rows need integer columns 4 and 5; non-numeric text throws
				// NumberFormatException and a shorter row throws ArrayIndexOutOfBoundsException.
				int cardId = Integer.parseInt(strs[4]);
				int cardLv = Integer.parseInt(strs[5]);
				itemImage.setBitmap(Card.create(cardId, cardLv).getImage(),false);
				
				itemName.setText(strs[1]);
				changePoint.setText(strs[2]);
			}
			
			// A row the player cannot afford keeps its button but loses the delegate, so its taps
			// never reach onTouched; with 300 points a 500 point row is greyed and a 300 point row
			// stays active.
			if (friendPoint < Integer.parseInt(strs[2])) {
				exchangeButton.delegate = null;
				exchangeButton.setOffImage(DownloadManager
						.loadBitmap("exchange_button2.png"));
			}
			exchangeButtons.add(exchangeButton);
		}

		// ダイアログ表示
		Rect viewPort = RootViewController.getScreenRect();
		// The overlay spans the whole screen rect in black at alpha 0x99 out of 0xFF, dimming the
		// list behind the intro message.
		dimOverlay = new ImageSubView(context).withRect(viewPort);
		dimOverlay.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
		this.addView(dimOverlay);

		// Releases any message left from an earlier build before a new one replaces it.
		if(commuMessage != null){
			commuMessage.release();
			commuMessage = null;
		}
		commuMessage = new MessageFeedView(context);
		commuMessage.setName(LocalizedStrings.get("commuPoint_name"));
		commuMessage.setMessage(LocalizedStrings.get("commuPoint_message"));
		this.addView(commuMessage);
		// The ok button covers the whole screen above the message, so any tap while the intro is
		// up reaches onTouched as okButton rather than the list.
		okButton = new TouchButton(context).withFrame(viewPort);
		okButton.setDelegate(this);
		this.addView(okButton);

		// Released only after every createView and getBounds call on this layout is done.
		layout.release();
	}

	@Override
	public void pauseAll() {
		super.pauseAll();
		// Resizes this view to the root controller's clip rect each time it is paused, taking the
		// margins from the same rect.
		Rect window = RootViewController.getClipRect();
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
				(int)window.width(), (int)window.height());
		fParams.setMargins(window.left, window.top, window.right, window.bottom);
		fParams.gravity = Gravity.LEFT;
		this.setLayoutParams(fParams);
	}

	@Override
	public void release() {
		// Children are detached first. Each held view is then released and its field cleared, so a
		// second release finds null fields and skips them.
		ResourceUtil.removeAllChildren(this);
		ResourceUtil.removeFromParent(this);

		if (commuMessage != null) {
			commuMessage.release();
			commuMessage = null;
		}
		if (titleLabel != null) {
			titleLabel.release();
			titleLabel = null;
		}
		if (background != null) {
			background.release();
			background = null;
		}
		if (friendPointWindow != null) {
			friendPointWindow.release();
			friendPointWindow = null;
		}
		if (pointBase != null) {
			pointBase.release();
			pointBase = null;
		}
		if (dimOverlay != null) {
			dimOverlay.release();
			dimOverlay = null;
		}
		if (chara != null) {
			chara.release();
			chara = null;
		}
		if (backButton != null) {
			backButton.recycle();
			backButton = null;
		}
		if (okButton != null) {
			okButton.recycle();
			okButton = null;
		}
		if (scrollView != null) {
			scrollView.reset();
			scrollView = null;
		}
		if (friendPointLabel != null) {
			friendPointLabel = null;
		}

		if (commuMessage != null) {
			commuMessage.release();
			commuMessage = null;
		}
		// Exchange buttons live inside scrollView with no field of their own, so they are recycled
		// here from the list.
		if (exchangeButtons != null) {
			Iterator it = exchangeButtons.iterator();
			while (it.hasNext()) {
				TouchButton button = (TouchButton) it.next();
				if (button != null) {
					button.recycle();
				}
			}
			exchangeButtons.clear();
			exchangeButtons = null;
		}
		// Drops the CSV that getFriendPointCSV loads for this screen.
		CsvLoader.releaseFile("friend_point.csv");
		super.release();
	}

	@Override
	public void onTouched(View view) {
		// Back replaces this screen with a new CommuScreen through the root controller.
		if (view == backButton) {
			CommuScreen layout = new CommuScreen(getContext());
			RootViewController.getInstance().onViewVisibilityChanged(layout, true);
		} else if (view == okButton) {
			// The intro is dismissed only when isReadyToAdvance returns false; otherwise the tap
			// leaves the message, button and overlay in place.
			if(!commuMessage.isReadyToAdvance()){
				ResourceUtil.removeFromParent(commuMessage);
				ResourceUtil.removeFromParent(okButton);
				dimOverlay.setVisibility(View.GONE);
			}
		} else {
			// Any other view is treated as an exchange button, and its Integer tag selects the CSV
			// row whose name fills the confirmation text.
			if(!pending){
				pending = true;
				ArrayList friendPointCSV = getFriendPointCSV();
				String goodsName = ((String[]) friendPointCSV.get((Integer) view
						.getTag()))[1];
				ModalView modalView = ModalView.showChoice(String.format(
						LocalizedStrings.get("commuPoint_modal"), goodsName),
						"yes", "no");
				modalView.setModalViewDelegate(this);
				this.addView(modalView);
				selectedIndex = (Integer) view.getTag();
			}
		}
	}

	@Override
	public void onViewTapped(View view) {
		// Any modal tap clears pending so another exchange can be started.
		pending = false;
	}

	@Override
	public void onViewShown(View view) {
		int i = 0;
		ArrayList friendPointCSV = getFriendPointCSV();
		// Cost and name come from the row recorded in onTouched.
		int commuPoint = Integer
				.parseInt(((String[]) friendPointCSV.get(selectedIndex))[2]);
		String itemName = ((String[]) friendPointCSV.get(selectedIndex))[1];
		// ここにアイテム個数のチェック処理
		if (((String[]) friendPointCSV.get(selectedIndex))[3].equals("h_ticket")) {
			int itemNum = SaveDataManager.getInstance()
					.getIntVariable("NormalTicket");
			if (itemNum >= 5) {
				ModalView modalView = ModalView.showOk(LocalizedStrings
						.get("commuPoint_limit_modal1"));
				this.addView(modalView);
				return;
			}
			// Each ticket or potion branch calls spendResource with 1 before the points are
			// deducted; the card branch makes no such call.
			SaveDataManager.getInstance().spendResource("NormalTicket", 1);
		} else if (((String[]) friendPointCSV.get(selectedIndex))[3]
				.equals("c_ticket")) {
			int itemNum = SaveDataManager.getInstance()
					.getIntVariable("ColosseumTicket");
			if (itemNum >= 5) {
				ModalView modalView = ModalView.showOk(LocalizedStrings
						.get("commuPoint_limit_modal2"));
				this.addView(modalView);
				return;
			}
			SaveDataManager.getInstance().spendResource(
					"ColosseumTicket", 1);
		} else if (((String[]) friendPointCSV.get(selectedIndex))[3]
				.equals("p_ticket")) {
			int itemNum = SaveDataManager.getInstance()
					.getIntVariable("PremiumTicket");
			if (itemNum >= APKExpansionFilesDownloaderActivitya.ITEM_MAX) {
				ModalView modalView = ModalView.showOk(LocalizedStrings
						.get("commuPoint_limit_modal3"));
				this.addView(modalView);
				return;
			}
			SaveDataManager.getInstance().spendResource("PremiumTicket",
					1);
		} else if (((String[]) friendPointCSV.get(selectedIndex))[3]
				.equals("b_potion")) {
			int itemNum = SaveDataManager.getInstance()
					.getIntVariable("BattlePotion");
			if (itemNum >= APKExpansionFilesDownloaderActivitya.ITEM_MAX) {
				ModalView modalView = ModalView.showOk(LocalizedStrings
						.get("commuPoint_limit_modal4"));
				this.addView(modalView);
				return;
			}
			SaveDataManager.getInstance().spendResource("BattlePotion", 1);
		} else if (((String[]) friendPointCSV.get(selectedIndex))[3].equals("card")) {
			int itemNum = SaveDataManager.getInstance().getUnlinkedCards()
					.size();
			if (itemNum >= SaveDataManager.getInstance().friendMax) {
				ModalView modalView = ModalView.showOk(LocalizedStrings
						.get("commuPoint_limit_modal5"));
				this.addView(modalView);
				return;
			}
		}

		// Worked example: 300 points and a cost of 200 leave 100, which is saved as FriendPoint
		// and shown in the label.
		friendPoint -= commuPoint;
		SaveDataManager.getInstance().setIntVariable("FriendPoint", friendPoint);
		friendPointLabel.setText(String.format("%d", friendPoint));

		// アイテム購入リクエスト
		ValueHolder value = new ValueHolder();
		// The cost of the item is what goes into the ValueHolder, not the new balance.
		SaveDataManager.getInstance().startBattleRequest(
				2, value.setValue(commuPoint));

		ModalView modalView = ModalView.showOk(String.format(
				LocalizedStrings.get("commuPoint_modal2"), itemName));
		this.addView(modalView);

		// 条件を超えたボタンは無効にする
		for (; i < friendPointCSV.size(); i++) {
			if (friendPoint < Integer.parseInt(((String[]) friendPointCSV
					.get(i))[2])) {
				TouchButton button = (TouchButton) exchangeButtons.get(i);
				button.setDelegate(null);
				button.setOffImage(DownloadManager
						.loadBitmap("exchange_button2.png"));
			}
		}
	}

	/**
	 * The four scroll callbacks are required by ScrollListener and do nothing on this screen.
	 */
	@Override
	public void onScrollStart(ScrollLayout scroll) {
	}

	@Override
	public void onFling(ScrollLayout scroll, boolean isGoingDown) {

	}

	@Override
	public void onScrollFinished(ScrollLayout scroll) {

	}

	@Override
	public void onScrollUpdate(ScrollLayout scroll) {
	}

	@Override
	public void onViewHidden(View view) {

	}

	/**
	 * buildView, onTouched and onViewShown all go through CsvLoader here instead of keeping the
	 * list in a field.
	 */
	private ArrayList getFriendPointCSV() {
		ArrayList friendPointCSV = CsvLoader.loadCsv("friend_point.csv");
		return friendPointCSV;
	}
}
