/*
 * Shows a row of card slots for one deck and reports touches on them to a CardDeckDelegate. The
 * constructor builds one CardSlotView per active slot from the i_card_deck.csv layout and loads
 * two base bitmaps that every slot shares. setCardDeck fills the slots from Card.getDeck and swaps
 * the base bitmap by deck, and setIsStatusHidden toggles the per-slot status overlays. Touches
 * come back through onTouched, which maps the touched button to its slot index. release frees the
 * slots first and then recycles the shared bitmaps.
 */
package com.valvirio.card.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;

import jp.co.fentevan.payment.RootViewController;

public class CardDeckView2 extends FrameLayout implements ButtonDelegate {

	/**
	 * Receives touch callbacks; onTouched calls it without a null check, so setDeckViewDelegate
	 * must run before any slot can be touched.
	 */
	private CardDeckDelegate deckDelegate;

	/**
	 * Deck shown now, or -1 before any deck is set; setCardDeck uses it for negative arguments and
	 * to skip reloading an unchanged deck.
	 */
	private int currentDeck;

	private boolean statusHidden;

	/**
	 * CardSlotView per slot index, in order; stays null when the constructor builds nothing, and
	 * release, setCardDeck and setIsStatusHidden then return without work.
	 */
	private ArrayList slots;

	/**
	 * Bitmaps owned here and lent to every slot; slots only drop their references on release, and
	 * this class recycles them.
	 */
	private Bitmap fieldBase;

	private Bitmap colosseumBase;

	static {
		APKExpansionFilesDownloaderActivitya.init();
	}

	public static CardDeckView2 create(Context context, int activeCount) {
		CardDeckView2 result = new CardDeckView2(context, activeCount);
		return result;
	}

	//==============================================================================
	// Constructor
	//==============================================================================
	public CardDeckView2(Context context, int activeCount) {
		super(context);

		// Without a root container nothing is built and slots stays null.
		if (RootViewController.getInstance().getContainer() != null) {
			slots = new ArrayList();
			TutorialLayout lt = new TutorialLayout ("i_card_deck.csv");
			fieldBase = lt.loadBitmap("card_field_base");
			colosseumBase = lt.loadBitmap("card_colosseum_base");
			for (int i = 0; i < activeCount; ++i) {
				CardSlotView view = new CardSlotView(this, context, i, lt, fieldBase, colosseumBase);
				view.cardImage.delegate = this;
				view.replaceButton.delegate = this;
				addView(view);
				slots.add(view);
				currentDeck = -1;
			}
			// The layout is only needed while the slots are created, so it is released once the
			// loop ends; the bitmaps outlive it as fields.
			lt.release();
			// setIsStatusHidden ignores a value equal to the current one, so the flag is forced to
			// false first to make the call below reach every slot.
			statusHidden = false;
			setIsStatusHidden(true);
		}
	}

	/**
	 * 解放
	 */
	public void release() {
		removeAllViews();

		deckDelegate = null;

		// Slots are released before the shared bitmaps are recycled below.
		if (slots != null) {
			for (int i = 0; i < slots.size(); i++) {
				CardSlotView slot = (CardSlotView)slots.get(i);
				if (slot != null) {
					slot.release();
				}
			}
			slots.clear();
			slots = null;
		}
		if (fieldBase != null) {
			fieldBase.recycle();
			fieldBase = null;
		}
		if (colosseumBase != null) {
			colosseumBase.recycle();
			colosseumBase = null;
		}
		// Drops the cached layout file the constructor read.
		CsvLoader.releaseFile("i_card_deck.csv");
	}

	@Override
	public void onTouched(View sender) {
		// The sender is matched against each slot's card image and replace button; a card image
		// only reports when its slot holds a card, while the replace button reports even for an
		// empty slot, passing its index and a possibly null card.
		int numSlots = slots.size();
		for (int i = 0; i < numSlots; i++) {
			CardSlotView slot = (CardSlotView)slots.get(i);
			if (slot == null) {
				continue;
			}
			Card card = slot.card; 
			if (slot.cardImage == sender && card != null) {
				deckDelegate.onCardSelected(card);
				break;
			} else if (slot.replaceButton == sender) {
				// The button's running animation is restarted with zero duration so it ends at
				// once before the delegate is told.
				Animation anim = slot.replaceButton.getAnimation();
				anim.cancel();
				anim.setDuration(0);
				slot.replaceButton.startAnimation(anim);
				deckDelegate.onSlotChanged(this, i, card);
				break;
			}
		}
	}

	/**
	 * Card list from the last Card.getDeck call; a later setCardDeck with the same deck reuses it
	 * without reloading.
	 */
	private ArrayList cardsForDeck;

	public boolean getStatusHidden() {
		return statusHidden;
	}

	/**
	 * カードのデッキを設定する
	 */
	public void setCardDeck(int deck) {
		int i = 0;

		if (slots == null) {
			return;
		}

		// A negative deck keeps the current deck but still reloads its cards; deck 0 shows the
		// field base bitmap and deck 1 the colosseum one, while other deck numbers leave the slot
		// base unchanged.
		if (currentDeck != deck) {
			if (deck < 0) {
				deck = currentDeck;
			} else {
				currentDeck = deck;
			}
			cardsForDeck = Card.getDeck(deck);

			if (currentDeck == 0) {
				for (i = 0; i < slots.size(); i++) {
					CardSlotView slot = (CardSlotView)slots.get(i);
					if (slot == null) {
						continue;
					} 
					if (slot.fieldBaseImage == null) {
						continue;
					}
					slot.fieldBaseImage.setBitmap(slot.fieldBase, false);
				}
			} else if (1 == currentDeck) {
				for (i = 0; i < slots.size(); i++) {
					CardSlotView slot = (CardSlotView)slots.get(i);
					if (slot == null) {
						continue;
					}
					if (slot.fieldBaseImage == null) {
						continue;
					}
					slot.fieldBaseImage.setBitmap(slot.colosseumBase, false);
				}
			}
		}
		// Still null when no deck has ever been loaded, e.g. a first call with -1 while
		// currentDeck is -1, so the slots keep their cards.
		if (cardsForDeck == null) {
			return;
		}
		
		// Cards fill slots from index 0; with 3 cards and 5 slots, slots 0 to 2 get cards and the
		// loop below empties slots 3 and 4.
		int count = Math.min(cardsForDeck.size(), slots.size());
		
		for (i = 0; i < count; i++) {
			Card c = (Card)cardsForDeck.get(i);
			CardSlotView slot = (CardSlotView)slots.get(i);
			if (slot == null) {
				continue;
			}
			slot.setCard(c);
		}
		
		for (; i < slots.size(); i++) {
			CardSlotView view = (CardSlotView)slots.get(i);
			if (view == null) {
				continue;
			}
			view.setCard(null);
		}
		
		// setCard does not rebuild the overlay, so every slot's status is redrawn to match
		// statusHidden.
		if (statusHidden == false) {
			for (int j = 0; j < slots.size(); j++) {
				CardSlotView view = (CardSlotView)slots.get(j);
				if (view != null) {
					view.showStatus(false);
				}
			}
		} else {
			for (i = 0; i < slots.size(); i++) {
				CardSlotView view = (CardSlotView)slots.get(i);
				if (view != null) {
					view.showStatus(true);
				}
			}
		}
	}

	/**
	 * カードデッキデリゲートを設定する
	 */
	public void setDeckViewDelegate(CardDeckDelegate deckDelegate) {
		this.deckDelegate = deckDelegate;
	}

	/**
	 * ステータス非表示かどうか設定する
	 */
	public void setIsStatusHidden(boolean isStatusHidden) {
		
		int i = 0;

		if (slots == null) {
			return;
		}

		// An unchanged value returns early and leaves the overlays as they are.
		if (statusHidden == isStatusHidden) {
			return;
		}

		statusHidden = isStatusHidden;

		if (statusHidden == false) {
			for (i = 0; i < slots.size(); i++) {
				CardSlotView view = (CardSlotView)slots.get(i);
				if (view == null) {
					continue;
				}
				view.showStatus(false);
			}
		} else {
			for (i = 0; i < slots.size(); i++) {
				CardSlotView view = (CardSlotView)slots.get(i);
				if (view == null) {
					continue;
				}
				view.showStatus(true);
			}
		}
	}

}
