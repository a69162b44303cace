/*
 * Turns touches on the combine screen's buttons into state changes on the owning CardCombineView,
 * reading and writing its package-private fields directly. The touched view is matched by identity
 * in a fixed order: back, single combine, multiple combine, then any slot button held in
 * combineViews, and last the OK button. Most branches end in owner.setMode, but OK may first raise
 * a yes/no modal tagged 1 whose answer reaches owner.modalListener instead.
 */
package com.valvirio.card.ui;

import android.view.View;

import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.TouchButton;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;

class CardCombineClickListener implements ButtonDelegate
{
    final CardCombineView owner;
    
    CardCombineClickListener(CardCombineView view)
    {
        owner = view;
    }
    
    @Override
    public void onTouched(View view)
    {
        
        // The back button does nothing while paymentEnabled (the tutorial) is set. From selection
        // mode it returns to mode 0 or 2, depending on the cards stored in the scene manager.
        if (owner.backButton == view)
        {
            if (!owner.paymentEnabled)
            {
                switch (owner.mode)
                {
                    case 1:
                        
                        // The list is replaced before the mode change because mode 2 builds one
                        // slot per entry, while mode 0 clears it.
                        owner.selectedCards = CardSceneManager.getInstance().getCards();
                        
                        if (owner.selectedCards == null || owner.selectedCards.size() <= 0)
                        {
                            owner.setMode(0);
                        }
                        else
                        {
                            owner.setMode(2);
                        }
                        
                        break;
                    // While the combine effect runs, back changes no mode and only reports the
                    // owner to RootViewController.onViewFocusChanged.
                    case 3:
                        
                    		RootViewController.getInstance().onViewFocusChanged(owner, true);

                        
                        break;
                    // Mode 0, mode 2 or the initial -1: the stored selection becomes an empty
                    // list, the "list" scene is selected, and a new CardListView is passed to
                    // onViewClosed.
                    default:
                        
                        CardSceneManager.getInstance().setCards(new ArrayList());
                        CardSceneManager.getInstance().selectScene("list");
                        
                        CardListView cardView = new CardListView(RootViewController.getAppContext());
                    	
						RootViewController.getInstance().onViewClosed(cardView, true);
                        
                        break;
                }
            }
        }
        else if (owner.combineSingleButton == view)
        {
            // multipleSelect must be set before setMode(1), which hands it to
            // cardSelectView.setSelectMode.
            owner.multipleSelect = false;
            owner.setMode(1);
        }
        else if (owner.combineMultipleButton == view)
        {
            owner.multipleSelect = true;
            owner.setMode(1);
        }
        else if (owner.okButton != view)
        {
            
            for (int i = 0; i < owner.combineViews.size(); i++)
            {
                if ((TouchButton)owner.combineViews.get(i) == view)
                {
                    
                    if (owner.cardSelectView != null)
                    {
                        
                        if (owner.selectedCards != null)
                        {
                            // The card is handed to the selection view before setMode(1), whose
                            // applyMode(1) clears selectedCards and combineViews.
                            Card card = (Card) owner.selectedCards.get(i);
                            owner.cardSelectView.setCombineCard(card);
                        }
                        
                        owner.setMode(1);
                    }
                    
                    break;
                    
                }
                
            }
            
        }
        else if (owner.selectedCards != null && owner.selectedCards.size() > 0)
        {
            // The rarity check runs only in single-select mode; in multiple mode OK goes straight
            // to mode 3.
            boolean emphasizeRarity = false;
            
            if (!owner.multipleSelect)
            {
                Iterator it = owner.selectedCards.iterator();
                
                while (it.hasNext())
                {
                    Card combineCard = (Card) it.next();
                    
                    // One card of rarity 3 is enough: the scan stops, and the confirmation is
                    // shown instead of starting the combine.
                    if (combineCard.rarity == 3)
                    {
                        emphasizeRarity = true;
                        break;
                    }
                    
                }
                
                if (emphasizeRarity)
                {
                    ModalView combineModal = ModalView.showChoice(LocalizedStrings.get("combine_modal"), "yes", "no");
                    
                    // Tag 1 is how CardCombineModalListener tells this confirmation apart from an
                    // ability modal.
                    combineModal.setTag(1);
                    combineModal.setModalViewDelegate(owner.modalListener);
                    owner.addView(combineModal);
                }
                
            }
            
            if (!emphasizeRarity)
            {
                owner.setMode(3);
            }
            
        }
        
    }
    
}
