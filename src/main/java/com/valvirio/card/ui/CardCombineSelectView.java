/*
 * Card picker for combining. It hosts a CardArrayView of owned cards, a cost window showing the
 * player's money and the combine cost, and an OK button. pauseAll builds every child view from the
 * "i_card_combine.csv" layout, so setSelectMode and updateMoneyLabels rely on it having run first.
 * setSelectMode switches between picking many cards, where OK is shown and the cost follows each
 * change, and picking a single card. The listener objects read this view's package fields to react
 * to selections and to the OK tap.
 */
package com.valvirio.card.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityHelper;
import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.battle.SaveDataManager;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class CardCombineSelectView extends BaseLayout {
	
	/**
	 * Card marked as selected when the deck reports it is ready; set through setCombineCard.
	 */
	Card combineCard;
	private Card sourceCard;
	private ImageSubView costWindow;
	private TextView moneyLabel;
	private TextView costLabel;
	
	/**
	 * Set by initDeck; while false, the OK listener may block taps for the tutorial.
	 */
	boolean initialized;
	TouchButton okButton;
	boolean selectMode;
	CardArrayView cardDeckView;
	CardCombineSelectDelegate selectDelegate;
	
    private CardSelectDelegate selectListener;
    ButtonDelegate okListener;
	
	static {
		APKExpansionFilesDownloaderActivityHelper.initialize();
	}
	
	public CardCombineSelectView(Context context, Card card) {
		super(context);
		this.combineCard = null;
		this.initialized = false;
		this.selectMode = false;
		this.selectListener = new CombineSelectListener(this);
        this.okListener = new CombineOkClickListener(this);
		this.sourceCard = card;
	}

	/**
	 * Cost comes from the scene's selected card over the current selection. OK is enabled only
	 * when the cost is strictly below the money: with 500 money, a cost of 499 enables it and a
	 * cost of 500 disables it.
	 */
	final void updateMoneyLabels() {
		int m = SaveDataManager.getInstance().getIntVariable("GameMoney");
		int c = CardSceneManager.getInstance().getSelectedCard().getCombineCost(this.cardDeckView.getSelectArray());

		this.moneyLabel.setText(String.valueOf(m) + " ");
		this.costLabel.setText(String.valueOf(c) + " ");

		if (c < m) {
			this.okButton.setEnabled(true);
		} else {
			this.okButton.setEnabled(false);
		}
	}

	@Override
	public void pauseAll() {
		super.pauseAll();
		// The layout is only needed to create the child views and is released once they exist.
		TutorialLayout layout = new TutorialLayout("i_card_combine.csv");
		this.cardDeckView = CardArrayView.createWithSource(getContext(), 7, false, "i_card_combine.csv");
		this.cardDeckView.setCardArrayViewDelegate(this.selectListener);
		this.cardDeckView.setCombineCard(this.sourceCard);
		
		// The owned list is loaded only on the first pauseAll; later calls keep the state already
		// loaded.
		if (!this.initialized) {
			initDeck();
		}
		
		addView(this.cardDeckView);
		this.costWindow = (ImageSubView)layout.createView("sub_costwindow");
		addView(this.costWindow);

		this.moneyLabel = (TextView)layout.createView("sub_money_label");
		// Gravity 5 is Gravity.RIGHT, so the amounts line up on the right edge.
		this.moneyLabel.setGravity(5);
		this.costWindow.addView(this.moneyLabel);

		this.costLabel = (TextView)layout.createView("sub_cost_label");
		this.costLabel.setGravity(5);
		this.costWindow.addView(this.costLabel);

		this.okButton = (TouchButton)layout.createView("sub_ok_button");
		this.okButton.setDelegate(this.okListener);
		
		// Outside select mode the button is created but left unattached until setSelectMode(true)
		// adds it.
		if (this.selectMode) {
			this.costWindow.addView(this.okButton);
		}
		
		layout.release();
		updateMoneyLabels();
	}

	@Override
	public void release() {
		if (this.cardDeckView != null) {
			this.cardDeckView.release();
			this.cardDeckView = null;
		}

		if (this.okButton != null) {
			this.okButton.recycle();
			this.okButton = null;
		}

		if (this.costWindow != null) {
			this.costWindow.release();
			this.costWindow = null;
		}

		this.moneyLabel = null;
		this.costLabel = null;

		super.release();
	}

	/**
	 * If called before pauseAll, only the flag is set, and the next pauseAll then skips loading
	 * the owned list.
	 */
	public void initDeck() {
		this.initialized = true;
		if (this.cardDeckView != null) {
			this.cardDeckView.enableOwnedList();
			this.cardDeckView.reloadCards();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
		layoutParams.setMargins(0, 0, 0, 0);
		
		setLayoutParams(layoutParams);
	}

	public void setCardCombineSelectViewDelegate(CardCombineSelectDelegate delegate) {
		selectDelegate = delegate;
	}

	public void setCombineCard(Card card) {
		this.combineCard = card;
	}

	/**
	 * Rebuilds the selection from CardSceneManager's stored cards and assigns the first of them.
	 * It then configures the deck for many-card or single-card picking. Many-card mode uses select
	 * type 15 with up to 16 cards and shows OK. Single mode uses type 14 with one card and
	 * detaches OK.
	 */
	public void setSelectMode(boolean select) {
		this.selectMode = select;
		this.cardDeckView.recycleSortViews();
		ArrayList cards = CardSceneManager.getInstance().getCards();

        // A null or empty stored list clears the current selection instead.
        if (cards != null && cards.size() != 0) {
        	this.cardDeckView.setSelectArray(cards);
        	CardSceneManager.getInstance().assignCard((Card)cards.get(0));
        } else {
        	this.cardDeckView.getSelectArray().clear();
        }

		this.cardDeckView.refreshSelected();
		
		if (this.selectMode) {
			// The button is added only when it has no parent, so repeated calls never add it
			// twice.
			if (this.okButton.getParent() == null) {
				this.costWindow.addView(this.okButton);
			}

			this.cardDeckView.loaded = true;
			this.cardDeckView.setSelectType(15);
			this.cardDeckView.setSelectLength(16);
        } else {
        	ResourceUtil.removeFromParent(this.okButton);
			this.cardDeckView.loaded = false;
			this.cardDeckView.setSelectType(14);
			this.cardDeckView.setSelectLength(1);
        }

        updateMoneyLabels();
	}

}
