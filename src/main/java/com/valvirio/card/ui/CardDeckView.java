/*
 * Lets the player edit two card decks, type 0 (field) and type 1 (colosseum), on a screen that
 * pauseAll builds from the i_card_deck.csv layout. The deck view and the card list frame share the
 * screen. slidePanels animates one away and the other in, and the two slide listeners set the
 * final layout once each animation ends. Tapping a deck slot records selectedIndex and brings up
 * the list; picking a card stores it in that slot through Card.setDeckCard and slides back. The
 * auto buttons open a CardDeckModal and set transitioning, which onViewHidden clears. The
 * colosseum switch can start a ranking request whose response replaces params.
 */
package com.valvirio.card.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.colosseum.ColosseumView;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.SelectableGroupView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.bellatix.gl.StopWatch;
import jp.co.bellatix.view.GlUtils;

public class CardDeckView extends BaseLayout implements CardDeckDelegate, CardSelectDelegate, ViewListener, ButtonDelegate, HuntListener {
	//フィールド
	private InfoView infoText;
	private TouchButton backButton;
	private ImageSubView fieldDeckFrame;
	private ImageSubView colosseumDeckFrame;
	/**
	 * Package-private so DeckSlideOutListener and DeckRefreshTask can reach it.
	 */
	CardDeckView2 deckView;
	FrameLayout cardListFrame;
	CardArrayView cardArray;
	private FrameLayout rightPanel;
	private SelectableGroupView fieldSwitch;
	private SelectableGroupView colosseumSwitch;
	private TouchButton autoButton;
	private TouchButton beginnerAutoButton;
	private TouchButton officialAutoButton;
	private TouchButton statusButton;

	private ImageSubView backgroundImage;
	private ImageSubView selectFrame;

	/**
	 * True while the card list is shown and the deck is slid away; back and card taps check it.
	 */
	private boolean panelHidden;

	/**
	 * Chooses which Card deck is edited and shown: 0 is the field deck, 1 the colosseum deck.
	 */
	int deckType;
	/**
	 * Slot last tapped in onSlotChanged; the list's card pick is written into this slot.
	 */
	private int selectedIndex;
	/**
	 * Package-private so the slide listeners can set these as final layouts after an animation.
	 */
	Rect hiddenRect, offscreenRect;
	/**
	 * mainRect is the clip rect the deck sits in; screenRect covers the whole screen and is where
	 * the card list frame sits while shown.
	 */
	private Rect mainRect, shiftedRect, screenRect;
	/**
	 * Ranking request still in flight; it is cleared when a response arrives or a new request
	 * replaces it.
	 */
	private GameConnection pendingRequest;

	/**
	 * Condition map passed to Card.buildAutoDeck for the colosseum deck; it is replaced by a
	 * response's "condition" or by a copy of a preset.
	 */
	HashMap params;

	/**
	 * Presets keyed "1" and "2" for the beginner and official auto buttons; null or one entry
	 * keeps the single auto button.
	 */
	private HashMap presets;

	/**
	 * When set, back returns to this colosseum view instead of opening the card menu.
	 */
	private ColosseumView backToColosseum = null;

	/**
	 * Blocks further auto-button taps while a CardDeckModal is up; onViewHidden and
	 * DeckRefreshTask reset it.
	 */
	boolean transitioning = false;

	/**
	 * Tutorial flag read once at construction; onMessage acts only while it is true.
	 */
	private boolean eventsEnabled;


	//コンストラクタ
	public CardDeckView(Context context, int type) {
		super(context);
		deckType = type;
		// When the tutorial is running, this view registers itself as the script's target so the
		// script can send onMessage commands.
		eventsEnabled = ScriptEventView.obtain().tutorialFlag;
		if (eventsEnabled) {
			ScriptEventView.obtain().setTargetObject((Object) this);
		}
	}

	public static CardDeckView create(Context context) {
		// Opens on the field deck with no condition or presets, so pauseAll selects the field
		// switch.
		CardDeckView input = new CardDeckView(context, 0);
		return input;
	}

	public static CardDeckView createWithCondition(
			Context context, HashMap map) {
		// Type 1 with a condition map; a non-null params makes pauseAll select the colosseum
		// switch.
		CardDeckView input = new CardDeckView(context, 1);
		if(input != null) {
			input.params = map;
		}
		return input;
	}


	/*
	 * 表示状態の変更
	 */
	private void slidePanels(int rightPanelType, boolean animate) {
		// A zero duration lays the panels out at once, which pauseAll uses for the first layout.
		long duration = animate ? 300L : 0L;
		// Type 0 shows the deck and hides the card list; any other value shows the card list and
		// hides the deck.
		if (rightPanelType != 0) {
			panelHidden = true;
			if (rightPanel != null) {
				rightPanel.setVisibility(View.INVISIBLE);
			}
			if (cardArray != null) {
				cardArray.animateStatus(true);
				cardArray.reloadCards();
			}
			// The deck slides from mainRect down to hiddenRect relative to where it is now. Its
			// layout moves to hiddenRect, and the card array is enabled, only when
			// DeckSlideOutListener fires, so no card can be picked mid-slide.
			if (deckView != null) {
				//カードデッキを下に
				TranslateAnimation animation =
						new TranslateAnimation(0, 0, mainRect.top - deckView.getTop(),
									hiddenRect.top - deckView.getTop());
				animation.setDuration(duration);
				animation.setFillAfter(false);
				animation.setAnimationListener(new DeckSlideOutListener(this));
				
				deckView.startAnimation(animation);
			}
			if (cardListFrame != null) {
				// The layout goes to screenRect first. fillBefore then keeps the start offset of
				// offscreenRect.top, which is one screen height (720 on a 720-high screen), so the
				// list waits below the screen and rises to 0.
				cardListFrame.setLayoutParams(
						ResourceUtil.createLayoutParamsFromRect(screenRect));
				//カートリストのコントロール類を上に
				TranslateAnimation animation =
						new TranslateAnimation(0, 0, offscreenRect.top, screenRect.top);
				animation.setDuration(duration);
				animation.setFillBefore(true);
				animation.setFillAfter(false);
				cardListFrame.startAnimation(animation);
			}
		} else {
			panelHidden = false;
			if(infoText != null)
				infoText.setText(LocalizedStrings.get("info_deck1"));
			if (rightPanel != null) {
				rightPanel.setVisibility(View.VISIBLE);
			}
			// Disabled right away so the hidden list takes no picks while it slides down.
			if(cardArray != null)
				cardArray.setEnabled(false);
			if (deckView != null) {
				// The deck's layout is restored to mainRect before it animates up from the
				// hiddenRect offset.
				deckView.setLayoutParams(
						ResourceUtil.createLayoutParamsFromRect(mainRect));
				//カードデッキを上に
				TranslateAnimation animation = new TranslateAnimation(0, 0, hiddenRect.top, mainRect.top);
				animation.setDuration(duration);
				animation.setFillAfter(false);
				deckView.startAnimation(animation);
			}
			// The frame keeps its screenRect layout during the slide; DeckSlideInListener moves it
			// to offscreenRect when the slide ends.
			if(cardListFrame != null) {
				//カートリストのコントロール類を下に
				TranslateAnimation animation = 
						new TranslateAnimation(0, 0, screenRect.top - cardListFrame.getTop(), 
								offscreenRect.top - cardListFrame.getTop());
				animation.setDuration(duration);
				animation.setFillAfter(false);
				cardListFrame.startAnimation(animation);

				animation.setAnimationListener(new DeckSlideInListener(this));
			}
		}
	}

	public static CardDeckView createWithDecks(Context context, HashMap decks) {
		CardDeckView input = new CardDeckView(context, 1);
		if(input != null) {
			input.presets = decks;
		}
		return input;
	}

	/**
	 * Loads the current deckType into deckView, then fades in the matching frame while sliding it
	 * in from the left over 500 ms, and hides the other frame with alpha 0. For a 400 px frame the
	 * start is -399.8 px. Any type other than 0 or 1 only reloads the deck.
	 */
	final void updateDeckFrames() {
		if(deckView != null) {
			deckView.setCardDeck(deckType);
		}
		if(0 == deckType) {
			if(fieldDeckFrame != null) {
				//コロッセオ⇒フィールドへ切り替えのアニメーション
				Rect rect = fieldDeckFrame.getRect();
				float startX = rect != null ? rect.width() - 0.2F : 0;
				fieldDeckFrame.setAlpha(255);
				AnimationSet animset = new AnimationSet(true);
				AlphaAnimation alpha = new AlphaAnimation(0, 1);
				TranslateAnimation trans = new TranslateAnimation(-startX, 0, 0, 0);
				alpha.setDuration(500L);
				trans.setDuration(500L);
				animset.addAnimation(alpha);
				animset.addAnimation(trans);
				animset.setFillAfter(true);
				fieldDeckFrame.startAnimation(animset);
			}
			if(colosseumDeckFrame != null) {
				colosseumDeckFrame.setAlpha(0);
			}
		} else  if (1 == deckType) {
			if(colosseumDeckFrame != null) {
				//フィールド⇒コロッセオへ切り替えのアニメーション
				Rect rect = colosseumDeckFrame.getRect();
				float startX = rect != null ? rect.width() - 0.2F : 0;
				colosseumDeckFrame.setAlpha(255);
				AnimationSet animset = new AnimationSet(true);
				AlphaAnimation alpha = new AlphaAnimation(0, 1);
				TranslateAnimation trans = new TranslateAnimation(-startX, 0, 0, 0);
				alpha.setDuration(500L);
				trans.setDuration(500L);
				animset.addAnimation(alpha);
				animset.addAnimation(trans);
				animset.setFillAfter(true);
				colosseumDeckFrame.startAnimation(animset);
			}
			if(fieldDeckFrame != null) {
				fieldDeckFrame.setAlpha(0);
			}
		}
	}

	
	@Override
	public void onSelectionConfirmed() {
		// Moves the tutorial script on to its next message.
		ScriptEventView.obtain().advanceMessage();
	}


	@Override
	public void onViewShown(View child) {
		// Handler() binds to the calling thread's looper, so DeckRefreshTask runs after this
		// callback returns.
		new Handler().post(new DeckRefreshTask(this, this));
	}


	@Override
	public void onCardSelected(Card card) {
		// The top child is checked so a second CardStatusView never stacks on an open one. At
		// least one child is expected, and pauseAll adds the background first.
		Class s = getChildAt(getChildCount() - 1).getClass();
		if (!s.equals(CardStatusView.class)) {
			if (!panelHidden && (card != null)) {
				this.addView(CardStatusView.create(getContext(), card));
			}
		}
	}

	@Override
	public void onSlotChanged(CardDeckView2 v, int index, Card card) {
		Class s = getChildAt(getChildCount() - 1).getClass();
		if (!s.equals(CardStatusView.class)) {
			// Ignored while a status overlay is on top. Otherwise it remembers the slot, shows
			// info_deck2 with the slot label and brings up the list with the slot's current card
			// marked.
			selectedIndex = index;
			String msg = LocalizedStrings.get("info_deck2");
			infoText.setText(String.format(msg, Card.getSlotLabel(index)));
			slidePanels(1, true);
			if (card != null) {
				cardArray.setCardSelected(card, false);
			}
		}
	}

	@Override
	public void onDeckUpdated(CardArrayView arrayview) {}

	@Override
	public void onCardSelected(CardArrayView arrayview, Card card) {
		// Places the picked card in the slot chosen in onSlotChanged and clears the list selection
		// so the next slot starts empty. It then redraws the frames, slides back and starts
		// SaveDataManager request 8.
		Card.setDeckCard(deckType, selectedIndex, card);
		if (cardArray != null) {
			cardArray.getSelectArray().clear();
		}
		updateDeckFrames();
		slidePanels(0, true);
		SaveDataManager.getInstance().startShopRequest(8);
	}

	@Override
	public void onSelected(GameConnection res) {
		if(res != null)
			switch(res.requestType) {
			default:
			break;

			// On success the old params are dropped and rebuilt with only the response's
			// "condition", or left null when there is none; on failure only a log line is written.
			case 15: // '\017'
				if(res.isDataReady()) {
					if(params != null) {
						params.clear();
						params = null;
					}
					if(res.responseData.get("condition") != null) {
						params = new HashMap();
						params.put("condition", res.responseData.get("condition"));
					}
				} else {
					GlUtils.logInfo(getClass().getName(), "120\u901A\u4FE1\u5931\u6557");
				}
			break;
		}
		// Runs for every response type, so after any answer the request is no longer pending.
		if(pendingRequest != null) {
			pendingRequest.clearState();
			pendingRequest = null;
		}
	}

	@Override
	public void onMessage(String value) {
		// Tutorial commands "field_deck" and "colosseum_deck" empty deck 0 or 1 and redraw; any
		// other value is ignored, and value must not be null.
		if (eventsEnabled) {
			if (value.equals("field_deck")) {
				Card.getDeck(0).clear();
				updateDeckFrames();
			} else if (value.equals("colosseum_deck")) {
				Card.getDeck(1).clear();
				updateDeckFrames();
			} 
		}
	}

	@Override
	public void onTouched(View view) {
		// Each child is matched by identity; the auto buttons also need transitioning to be false.
		if(view != null) {
			Context context = getContext();
			if(backButton == view)
			{
				if(!panelHidden)
				{
					//コロッセオからの起動かについて、返答する
					if(backToColosseum != null)
					{
						RootViewController.getInstance().onViewClosed(backToColosseum, false);
						backToColosseum = null;
					}
					else
					{
						CardMenuView menuview = new CardMenuView(context);
						RootViewController.getInstance().onViewVisibilityChanged(menuview, true);
					}
				} else
				{
					// While the card list is shown, back first returns to the deck instead of
					// leaving the screen.
					slidePanels(0, true);
				}
			}else if(fieldSwitch == view) {
				// The field deck always shows the single auto button.
				autoButton.setVisibility(View.VISIBLE);
				beginnerAutoButton.setVisibility(View.GONE);
				officialAutoButton.setVisibility(View.GONE);
				deckType = 0;
				if(cardArray != null)
					cardArray.focusIndex = 0;
				// The scale animation runs only when the switch was not already selected.
				if(!fieldSwitch.isSelected()) {
					fieldSwitch.animateScaleUp();
					colosseumSwitch.animateScaleDown();
				}
				updateDeckFrames();
			}else if(colosseumSwitch == view) {
				// The single auto button shows when presets is null or holds one entry; otherwise
				// the beginner and official pair shows.
				if(presets == null || presets.size() == 1)
				{
					autoButton.setVisibility(View.VISIBLE);
					beginnerAutoButton.setVisibility(View.GONE);
					officialAutoButton.setVisibility(View.GONE);
				}
				else
				{
					autoButton.setVisibility(View.GONE);
					beginnerAutoButton.setVisibility(View.VISIBLE);
					officialAutoButton.setVisibility(View.VISIBLE);
				}
				// Needs both params and presets. Any earlier request is cleared first, so only one
				// ranking request has this view as listener.
				if(params != null &&
						presets != null) {
					if(pendingRequest != null) {
						pendingRequest.clearState();
						pendingRequest = null;
					}
					pendingRequest = (new GameConnection()).requestColiseumRanking();
					pendingRequest.listener = this;
					pendingRequest.retryOrSave();						
				}
				deckType = 1;
				if(cardArray != null)
					cardArray.focusIndex = 1;
				if(!colosseumSwitch.isSelected()) {
					colosseumSwitch.animateScaleUp();
					fieldSwitch.animateScaleDown();
				}
				updateDeckFrames();
			}else if(autoButton == view && !transitioning) {
				transitioning = true;
				// The modal shows the current deck next to an auto-built one; params applies only
				// to the colosseum deck.
				CardDeckModal cardListView = CardDeckModal.create(
						getContext(),
						Card.getDeck(deckType),
						Card.buildAutoDeck(deckType, deckType == 1 ? params : null));
				cardListView.listener = this;
				this.addView(cardListView);
			} else if(beginnerAutoButton == view && !transitioning) {
				transitioning = true;
				if(params != null) {
					params.clear();
					params = null;
				}
				// A copy is stored so that params.clear() on a later tap leaves the preset map
				// itself untouched. With no "1" entry, params becomes null.
				HashMap preset = (HashMap) presets.get("1");
				params = preset != null ? new HashMap(preset) : null;
				CardDeckModal cardListView = CardDeckModal.create(
						context,
						Card.getDeck(deckType),
						Card.buildAutoDeck(deckType, params));
				cardListView.listener = this;
				this.addView(cardListView);
			} else if(officialAutoButton == view && !transitioning) {
				transitioning = true;
				if(params != null) {
					params.clear();
					params = null;
				}
				// Same as the beginner path, but it uses preset "2".
				HashMap preset = (HashMap) presets.get("2");
				params = preset != null ? new HashMap(preset) : null;
				CardDeckModal cardListView = CardDeckModal.create(
						context,
						Card.getDeck(deckType),
						Card.buildAutoDeck(deckType, params));
				cardListView.listener = this;
				this.addView(cardListView);
			} else if(statusButton == view) {
				if(deckView != null)
					deckView.setIsStatusHidden(!deckView.getStatusHidden());
			}
		}
	}


	@Override
	public void onFocusState(boolean value) {
		super.onFocusState(value);

		if (deckView != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) deckView.getLayoutParams();
			AnimationSet animset = new AnimationSet(true);
			AlphaAnimation alpha = new AlphaAnimation(0, 1);
			// The deck fades in over 600 ms while sliding in from the right. With left 40 and
			// width 500, the x offset goes from 140 to 40.
			float startX = deckView.getLeft() + params.width * 0.2f;
			TranslateAnimation trans = new TranslateAnimation(startX, deckView.getLeft(), deckView.getTop(), deckView.getTop());
			animset.addAnimation(alpha);
			animset.addAnimation(trans);
			animset.setDuration(600L);
			deckView.startAnimation(animset);
		}

		if (rightPanel != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rightPanel.getLayoutParams();
			// The right panel starts one full panel width further right and slides back into
			// place.
			float start = rightPanel.getLeft() + params.width;
			TranslateAnimation trans = new TranslateAnimation(start, rightPanel.getLeft(), rightPanel.getTop(), rightPanel.getTop());
			trans.setDuration(600L);
			rightPanel.startAnimation(trans);
		}
	}

	/**
	 * Builds the whole screen, but only when RootViewController has a clip rect. The StopWatch
	 * laps time each building step.
	 */
	@Override
	public void pauseAll() {
		String tag = getClass().getSimpleName();
		StopWatch sw = new StopWatch(tag, true);
		super.pauseAll();

		Rect rect = RootViewController.getClipRect();
		if(rect != null) {
			Context context = getContext();
			setLayoutParams(ResourceUtil.createLayoutParamsFromRect(rect));
			setClipChildren(false);
			panelHidden = false;
			TutorialLayout layout = new TutorialLayout("i_card_deck.csv");
			backgroundImage = (ImageSubView)layout.createView("bg");
			sw.lap("0");
			// The background is added first so it is the lowest child, which onCardSelected and
			// onSlotChanged rely on.
			addView(backgroundImage);

			infoText = new InfoView(context);
			sw.lap("a");
			backButton = (TouchButton)layout.createView("back");
			backButton.delegate = this;
			sw.lap("b");
			deckView = CardDeckView2.create(context, 10);
			sw.lap("b11");
			deckView.setDeckViewDelegate(this);
			addView(deckView);
			setClipChildren(false);
			sw.lap("b13");
			deckView.setClipChildren(false);
			fieldDeckFrame = (ImageSubView)layout.createView("card_deck_field");
			fieldDeckFrame.setAlpha(0);
			// The two deck frames are children of deckView, so they move with the deck in every
			// slide.
			deckView.addView(fieldDeckFrame);
			colosseumDeckFrame = (ImageSubView)layout.createView("card_deck_colosseum");
			colosseumDeckFrame.setAlpha(0);
			deckView.addView(colosseumDeckFrame);
			cardListFrame = new FrameLayout(context);
			// The list frame is added before infoText, backButton and rightPanel, so those are
			// drawn above the list.
			addView(cardListFrame);
			selectFrame = (ImageSubView)layout.createView("card_selectframe");
			cardListFrame.addView(selectFrame);
			cardArray = CardArrayView.createWithSource(context, 7, true, "i_card_deck.csv");
			cardArray.reloadCards();
			cardArray.setSelectLength(1);
			cardArray.setCanDeckSelect(true);
			cardArray.setCardArrayViewDelegate(this);
			cardListFrame.addView(cardArray);

			mainRect = rect;
			// hiddenRect sits one clip-rect height below mainRect. offscreenRect is the screen
			// moved down by its own height: for 1280x720 it is (0,720,1280,1440).
			hiddenRect = new Rect(mainRect.left, mainRect.top + rect.height(), mainRect.width(), mainRect.height());
			shiftedRect = new Rect(mainRect.left, mainRect.top + rect.height(), mainRect.width(), mainRect.height());
			screenRect = new Rect(0, 0, RootViewController.getScreenRect().width(), RootViewController.getScreenRect().height());
			offscreenRect = new Rect(screenRect);
			offscreenRect.offset(0, screenRect.height());
			addView(infoText);
			addView(backButton);
			rightPanel = (FrameLayout) layout.createView("card_right_view");
			addView(rightPanel);
			
			fieldSwitch = (SelectableGroupView)layout.createView("card_field_switch");
			fieldSwitch.delegate = this;
			rightPanel.addView(fieldSwitch);
			colosseumSwitch = (SelectableGroupView)layout.createView("card_colosseum_switch");
			colosseumSwitch.delegate = this;
			rightPanel.addView(colosseumSwitch);

			// Both switches share one list, which makes them a single-selection group.
			ArrayList arraylist = new ArrayList();
			arraylist.add(fieldSwitch);
			arraylist.add(colosseumSwitch);
			fieldSwitch.groupViews = arraylist;
			colosseumSwitch.groupViews = arraylist;
			autoButton = (TouchButton)layout.createView("card_auto_button");
			autoButton.delegate = this;
			rightPanel.addView(autoButton);

			beginnerAutoButton = (TouchButton)layout.createView("organize_auto_beginner");
			beginnerAutoButton.delegate = this;
			beginnerAutoButton.setVisibility(View.GONE);
			rightPanel.addView(beginnerAutoButton);
			
			officialAutoButton = (TouchButton)layout.createView("organize_auto_official");
			officialAutoButton.delegate = this;
			officialAutoButton.setVisibility(View.GONE);
			rightPanel.addView(officialAutoButton);
			
			statusButton = (TouchButton)layout.createView("card_status_button");
			statusButton.delegate = this;
			rightPanel.addView(statusButton);
			
			// Starts on the colosseum deck when built with a condition or presets, and on the
			// field deck otherwise. onTouched runs the same path as a tap, which can start a
			// ranking request.
			if(params != null ||
					presets != null) {
				colosseumSwitch.select();
				onTouched(colosseumSwitch);
			} else {
				fieldSwitch.select();
				onTouched(fieldSwitch);
			}

			// Starts with the deck shown, laid out instantly.
			slidePanels(0, false);
			// The layout is released only after every view has been created from it.
			layout.release();
		}
		sw.end();
	}

	@Override
	public void onViewHidden(View child) {
		// Called when the CardDeckModal closes; the auto buttons work again.
		transitioning = false;
	}

	@Override
	public void onDeckOpened(CardArrayView arrayview) {}

	@Override
	public void onCancelled(GameConnection res) {
		switch(res.requestType) {
		case 15: // '\017'
			// A cancelled type 15 request puts the selection mark back on the field switch.
			fieldSwitch.select();
			break;
		}
	}

	@Override
	public void release() {
		// Children and this view are detached first, then each sub-view is freed and the pending
		// request cleared. Fields are nulled so the null checks in later callbacks skip work, and
		// the layout file is dropped from the CsvLoader cache.
		super.release();
		ResourceUtil.removeAllChildren(this);
		ResourceUtil.removeFromParent(this);
		if(infoText != null)
			infoText.release();
		if(backButton != null)
			backButton.recycle();
		if(fieldDeckFrame != null)
			fieldDeckFrame.release();
		if(colosseumDeckFrame != null)
			colosseumDeckFrame.release();
		if(deckView != null)
			deckView.release();
		if(cardArray != null)
			cardArray.release();
		if(backgroundImage != null)
			backgroundImage.release();
		if(selectFrame != null)
			selectFrame.release();
		if(fieldSwitch != null)
			fieldSwitch.recycle();
		if(colosseumSwitch != null)
			colosseumSwitch.recycle();
		if(autoButton != null)
			autoButton.recycle();
		if(beginnerAutoButton != null)
			beginnerAutoButton.recycle();
		if(officialAutoButton != null)
			officialAutoButton.recycle();
		if(statusButton != null)
			statusButton.recycle();
		if(pendingRequest != null)
			pendingRequest.clearState();

		infoText = null;
		backButton = null;
		fieldDeckFrame = null;
		colosseumDeckFrame = null;
		deckView = null;
		cardListFrame = null;
		cardArray = null;
		rightPanel = null;
		fieldSwitch = null;
		colosseumSwitch = null;
		autoButton = null;
		beginnerAutoButton = null;
		officialAutoButton = null;
		statusButton = null;
		pendingRequest = null;
		params = null;
		presets = null;
		hiddenRect = null;
		mainRect = null;
		shiftedRect = null;
		CsvLoader.releaseFile("i_card_deck.csv");
	}

	@Override
	public void onViewTapped(View child) {}

	@Override
	public void onDeckClosed(CardArrayView arrayview) {}

	public void setBackToColosseum(ColosseumView colosseumView)
	{
		// Makes back close into this colosseum view instead of opening the card menu.
		backToColosseum = colosseumView;
	}

	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}
}
