/*
 * Translates events from the card deck into changes on a CardArrayView and into calls to its
 * CardSelectDelegate. onSelect toggles a card in the view's selection list within the view's
 * length limit. onSelectChanged updates the position counter, the status panel and the arrow alpha
 * for the card in focus. The three lifecycle events are forwarded to the delegate as
 * onDeckUpdated, onDeckOpened and onSelectionConfirmed.
 */
package com.valvirio.card.ui;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityHelper;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.bellatix.card.view.CardEventListener;
import jp.co.bellatix.view.GlUtils;

class CardDeckListener implements CardEventListener {

    final CardArrayView cardView;

    CardDeckListener(CardArrayView view) {
        this.cardView = view;
    }

    @Override
    public void onSelect(Card card) {
        GlUtils.logInfo("KAME_DEBUG", "onTouchSelectedCard");

        if (this.cardView.selectArray == null || card == null) {
        	GlUtils.logInfo("CARDVIEW", "return 1");
        	return;
        }
        
        if (this.cardView.isEnabled() == false) {
        	GlUtils.logInfo("CARDVIEW", "return 1");
        	return;
        }
        
        // Deck cards follow canDeckSelect; any other card is refused only when the select type is
        // 16 and the card is owned.
        boolean canSelect = false;
        
        if (card.isDeck()) {
        	canSelect = this.cardView.canDeckSelect;
        } else {
        	if (16 != this.cardView.selectType || !card.owned) {
        		canSelect = true;
        	}
        }

        // A negative selectLength blocks every selection.
        if (this.cardView.selectLength < 0 || !canSelect) {

        	GlUtils.logInfo("CARDVIEW", "return 2");
        	GlUtils.logInfo("CARDVIEW", "selectLength=" + this.cardView.selectLength);
        	GlUtils.logInfo("CARDVIEW", "card.isDeck()=" + card.isDeck());

        	return;
        }
        // A card already in the list is deselected; returning right after the removal keeps the
        // for-each from going on over the changed list.
        for (Object c : this.cardView.selectArray){
            if (card == c) {
	
				// While paymentLocked is set, selected cards cannot be deselected.
				if (this.cardView.paymentLocked) {
					GlUtils.logInfo("CARDVIEW", "return 3");
					return;
				}
                this.cardView.selectArray.remove(card);

				if (this.cardView.glCardView != null) {
					this.cardView.glCardView.updateCards(this.cardView.selectArray);
				}

				if (this.cardView.delegate != null) {
					this.cardView.delegate.onCardSelected(this.cardView, card);
				}

				GlUtils.logInfo("CARDVIEW", "return 4");
				return;
            }
        }

		// Below the limit the card is appended. At the limit the oldest entry is dropped first, so
		// with selectLength 1 and [A] selected, choosing B leaves [B].
		if (this.cardView.selectLength != this.cardView.selectArray.size()){
			this.cardView.selectArray.add(card);
		} else {
			int index = 0 + this.cardView.selectArray.size();
            if (index != 0) {
				this.cardView.selectArray.remove(0);
            }
			this.cardView.selectArray.add(card);

			// Only the replace path refreshes every frame's marker, since a card left the list
			// there.
			if (this.cardView.cardViews != null) {
				for (CardFrameView item : (ArrayList<CardFrameView>) this.cardView.cardViews) {
					if (item != null) {
						item.refreshSelection(this.cardView.selectArray);
					}
				}
			}
		}

        GlUtils.logInfo("CARDVIEW", "onSelectCard card=" + card.cardId);
        GlUtils.logInfo("CARDVIEW", "this.delegate=" + this.cardView.delegate);

        if (this.cardView.delegate != null) {
            this.cardView.delegate.onCardSelected(this.cardView, card);
        }

        // Unlike the deselect path, the GL cards are refreshed here only once the view is loaded.
        if (this.cardView.glCardView != null && this.cardView.loaded) {
            this.cardView.glCardView.updateCards(this.cardView.selectArray);
        }
    }
	
	@Override
	public void onSelectChanged(Card card, boolean hasPrevious, boolean hasNext) {
		int alphaRate = APKExpansionFilesDownloaderActivityHelper.primaryAlpha;
		int alphaOffset = APKExpansionFilesDownloaderActivityHelper.secondaryAlpha;
		int current = 0;
		// Counts the cards before the focused one; if the card is absent, the count ends equal to
		// the list size.
		Iterator it = this.cardView.cards.iterator();
		
		while (it.hasNext() && (Card)it.next() != card) {
			current++;
		}
		
		// When the card is not found or the list is empty, the counter shows "0 /0" and the status
		// panel is cleared.
		if (this.cardView.cards.size() <= current) {
			this.cardView.numberText.setText("0 ");
			this.cardView.maxText.setText("/0");
			this.cardView.updateStatus(null);
		} else {
			// For the third card current is 2, and the number shows "3 ".
			this.cardView.scrollOffset = current;
			this.cardView.numberText.setText(String.valueOf(String.valueOf(current + 1)) + " ");
			this.cardView.updateStatus((Card)this.cardView.cards.get(current));
			// The counter reads as "position/total", for example "4 /12" for the fourth of twelve
			// cards.
			this.cardView.maxText.setText("/" + String.valueOf(this.cardView.cards.size()));
			// Each arrow uses primaryAlpha while there is a card in its direction and
			// secondaryAlpha at that end.
			if (this.cardView.leftArrow != null) {
				if (!hasPrevious) {
					this.cardView.leftArrow.setAlpha(alphaOffset);
				} else {
					this.cardView.leftArrow.setAlpha(alphaRate);
				}
			}

			if (this.cardView.rightArrow != null) {
				if (!hasNext) {
					this.cardView.rightArrow.setAlpha(alphaOffset);
				} else {
					this.cardView.rightArrow.setAlpha(alphaRate);
				}
			}
			
			this.cardView.invalidate();
		}
	}

    @Override
    public void onStart() {
		if (this.cardView.delegate != null) {
			this.cardView.delegate.onDeckUpdated(this.cardView);
		}
	}

    @Override
    public void onComplete() {
		if (this.cardView.delegate != null) {
			this.cardView.delegate.onDeckOpened(this.cardView);
		}
	}

    @Override
    public void onReady() {
		if (this.cardView.delegate != null) {
			this.cardView.delegate.onSelectionConfirmed();
		}
	}

}
