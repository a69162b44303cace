/*
 * Builds and runs the card sell screen: pauseAll lays out a card list, info text, back button and
 * a window holding the money label, sell total and sell button from i_card_sell.csv. Four helper
 * objects, each holding this view, carry its events: button taps, list selection, the sell modal
 * being shown or hidden, and the connection's reply. They share the package-private fields, above
 * all cardArrayView and selectedView. While it has a parent, the view listens to SaveDataManager
 * for money changes; release unregisters it and frees the widgets.
 */
package com.valvirio.card.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.KeyValueSink;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.fentevan.payment.RootViewController;

public class CardSellView extends BaseLayout implements KeyValueSink{
	static {
		// Runs once when the class is first initialized, before any instance exists.
		APKExpansionFilesDownloaderActivitya.init();
	}

	/**
	 * Each listener is built during construction with this view as owner, so all of them exist
	 * before pauseAll hands them to the widgets.
	 */
	private ButtonDelegate clickListener = new CardSellClickListener(this);
	HuntListener stateListener = new CardSellStateListener(this);
	ViewListener sellItemListener = new CardSellArrayListener(this);
	private CardSelectDelegate arrayDelegate = new CardSellArrayDelegate(this);

	TouchButton backButton;

	private TextView moneyLabel;
	private TextView sellLabel;
	private InfoView infoText;
	TouchButton sellButton;
	CardArrayView	cardArrayView;

	/**
	 * The sell modal now open. The click listener sets it, and CardSellArrayListener matches
	 * events against it and clears it.
	 */
	View	selectedView;

	public CardSellView(Context context) {
		super(context);
	}

	final void refreshSellLabel() {
		// The total is recomputed from the whole selection on every call rather than kept as a
		// running sum.
		int total = Card.getStat(cardArrayView.getSelectArray(), 7);

		sellLabel.setText(String.format("%d ", total));
	}

	@Override
	public void onPair(String key, String value) {
		// Only the GameMoney key is used. Its value is shown as given, while pauseAll formats the
		// stored integer with a trailing space.
		if (key.equals("GameMoney")) {
			moneyLabel.setText(value);
		}

	}

	@Override
	public void onFocusState(boolean hasFocus) {
		if (cardArrayView != null) {
			// hasFocus is not read: the list is animated with true whether focus was gained or
			// lost.
			cardArrayView.animateStatus(true);
		}
	}


		@Override
	public void pauseAll() {
		super.pauseAll();

		TutorialLayout csv = new TutorialLayout("i_card_sell.csv");

		Rect safeArea = RootViewController.getClipRect();
		// Without a clip rectangle the method stops here, leaving every widget field null.
		if (safeArea == null) return;

		Context context = getContext();
		LayoutParams params = ResourceUtil.createLayoutParamsFromRect(safeArea);
		setLayoutParams(params);

		// bg と card_selectframe は生成するだけで画面には追加しない
		ImageSubView bg = (ImageSubView) csv.createView("bg");

		ImageSubView selectFrame = (ImageSubView) csv.createView("card_selectframe");

		infoText = new InfoView(context);
		infoText.setText(LocalizedStrings.get("info_sell"));

		backButton = (TouchButton) csv.createView("back");
		backButton.delegate = clickListener;

		cardArrayView = CardArrayView.create(context, 7, false);
		cardArrayView.setCardArrayViewDelegate(arrayDelegate);
		cardArrayView.setSelectLength(100);
		// The list, info text and back button go straight into this view. The window is added
		// after them, so it stays the last child until a modal is added.
		addView(cardArrayView);
		addView(infoText);
		addView(backButton);


		ImageSubView window = (ImageSubView) csv.createView("card_sell_window");
		window.setEnabled(true);
		addView(window);

		int stock = SaveDataManager.getInstance().getIntVariable("GameMoney");
		moneyLabel = (TextView) csv.createView("card_money_label");
		moneyLabel.setGravity(Gravity.RIGHT);
		moneyLabel.setText(String.format("%d ", stock));
		window.addView(moneyLabel);

		int selected = 0;
		sellLabel = (TextView) csv.createView("card_sell_label");
		sellLabel.setGravity(Gravity.RIGHT);
		sellLabel.setText(String.format("%d ", selected));
		window.addView(sellLabel);

		sellButton = (TouchButton) csv.createView("card_sell_button");
		sellButton.delegate = clickListener;
		window.addView(sellButton);

		cardArrayView.setSelectType(13);
	}

	@Override
	public void release() {
		// Unregisters first, then frees each widget behind a null check so a second call skips
		// them, and calls super.release last.
		SaveDataManager.getInstance().removeListener(this);

		if (infoText != null) {
			infoText.release();
			infoText = null;
		}

		if (backButton != null) {
			backButton.recycle();
			backButton = null;
		}


		if (cardArrayView != null) {
			cardArrayView.release();
			cardArrayView = null;
		}

		if (sellButton != null) {
			sellButton.recycle();
			sellButton = null;
		}

		moneyLabel = null;
		sellLabel = null;


		selectedView = null;

		CsvLoader.releaseFile("i_card_sell.csv");

		super.release();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 親に追加されている間だけ所持金の変化を受け取る
		if(getParent() != null){
			SaveDataManager.getInstance().addListener(this);
		}
		else{
			SaveDataManager.getInstance().removeListener(this);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching only drops the money listener and keeps the widgets, so the view can be
		// attached again and resume listening in onAttachedToWindow.
		SaveDataManager.getInstance().removeListener(this);
	}
}
