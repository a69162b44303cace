/*
 * Shows the card collection screen: a CardArrayView built in pauseAll from i_card_list.csv, with
 * back, combine and material buttons. The array view's delegate callbacks control the two action
 * buttons. Opening a card shows both and enables combine only for an unlocked card, an update
 * hides them, and closing checks the lock again. Combine sets up CardSceneManager with the
 * "combine" scene, the selected card and an empty card list, then shows CardCombineView. Material
 * shows a CardMaterialModal for the current card.
 */
package com.valvirio.card.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.bellatix.view.GlUtils;

public class CardListView extends BaseLayout implements CardSelectDelegate, ButtonDelegate
{
    private CardArrayView cardArray;
    private TouchButton backButton;
    private InfoView infoText;
    /**
     * Shown only while a card is open in the array view and enabled only for an unlocked card.
     */
    private TouchButton combineButton;
    private TouchButton materialButton;

    static
    {
        APKExpansionFilesDownloaderActivitya.initialize();
    }

    public CardListView(Context context)
    {
        super(context);
    }

    @Override
    public void onCardSelected(CardArrayView arrayview, Card card)
    {
    }

    @Override
    public void onSelectionConfirmed()
    {
        // Moves the tutorial script on to its next message.
        ScriptEventView.obtain().advanceMessage();
    }

    @Override
    public void onDeckOpened(CardArrayView array)
    {
        Card card = null;
        if (array != null)
        {
            card = array.getCurrentCard();
        }
        if (combineButton != null)
        {
            // A missing or locked card leaves combine visible but disabled.
            if (card == null || card.isLocked())
            {
                combineButton.setEnabled(false);
            }
            else
            {
                combineButton.setEnabled(true);
            }
            combineButton.setVisibility(View.VISIBLE);
        }
        if (materialButton != null)
        {
            materialButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeckUpdated(CardArrayView arrayview)
    {
        if (combineButton != null)
        {
            // Reset to enabled while hidden, so the next onDeckOpened sets the state again from
            // the current card.
            combineButton.setEnabled(true);
            combineButton.setVisibility(View.GONE);
        }
        if (materialButton != null)
        {
            materialButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeckClosed(CardArrayView arrayview)
    {
        Card card = null;
        if (arrayview != null)
        {
            Card card2 = arrayview.getCurrentCard();
            card = card2;
        }
        if (combineButton != null)
        {
            // The buttons stay visible; only combine's enabled state follows the current card's
            // lock.
            if (card == null || card.isLocked())
            {
                combineButton.setEnabled(false);
            }
            else
            {
                combineButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onTouched(View v)
    {
        Context context = getContext();
        // Back always opens the card menu, whatever card is open.
        if (backButton == v)
        {
        	CardMenuView cardview = new CardMenuView(context);
        	RootViewController.getInstance().onViewVisibilityChanged(cardview, true);
        }
        else if (cardArray != null)
        {
            if (combineButton == v)
            {
                if (cardArray.getCurrentCard() != null)
                {
                    Card card = cardArray.getCurrentCard();
                    // The lock is checked again at tap time, because the button can be enabled
                    // from an earlier state.
                    if ((card != null) && (!card.isLocked()))
                    {
                        // The info text timer is stopped before leaving for the combine view.
                        infoText.cancelTimer();
                        String s;
                        s = "combine";
                        CardSceneManager.getInstance().selectScene(s);
                        CardSceneManager.getInstance().setSelectedCard(card);
                        // The scene's card list starts empty for the new combine.
                        CardSceneManager.getInstance().setCards(new ArrayList());
                        CardCombineView combineView = CardCombineView.create(context, card);
                        RootViewController.getInstance().onViewVisibilityChanged(combineView, true);
                    }
                }
            }
            else if ((materialButton == v) && (cardArray.getCurrentCard() != null))
            {
                String s2 = "material";
                CardSceneManager.getInstance().selectScene(s2);
                CardMaterialModal cardMaterialModal = CardMaterialModal.create(context, cardArray.getCurrentCard());
                RootViewController.getInstance().onViewVisibilityChanged(cardMaterialModal, true);
            }
        }
    }

    @Override
    public void onFocusState(boolean focused)
    {
        if (cardArray != null)
        {
            // Replays the array's status animation on every focus change, whether gained or lost.
            cardArray.animateStatus(true);
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // combineButton is created together with cardArray in pauseAll, so it exists whenever this
        // check passes.
        if(cardArray != null) {
            Card card = cardArray.getCurrentCard();
            if(card == null || card.isLocked())
            {
                combineButton.setEnabled(false);
            }
         }
    }

    @Override
    public void pauseAll()
    {
        super.pauseAll();

        // Nothing is built when RootViewController has no clip rect.
        Rect rect = RootViewController.getClipRect();
        if (rect != null)
        {
            Context context = getContext();

            this.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(rect));
            TutorialLayout layout = new TutorialLayout("i_card_list.csv");
            GlUtils.requestGc((Object) this);
            
            // The background and select frame are added first, so they are the lowest layers.
            addView((ImageSubView)layout.createView("bg"));
            addView((ImageSubView)layout.createView("card_selectframe"));
            
            infoText = new InfoView(context);
            String s2 = LocalizedStrings.get("info_list");
            infoText.setText(s2);
            
            backButton = (TouchButton)layout.createView("back");
            backButton.setDelegate(this);

            cardArray = CardArrayView.createDefault(this.getContext(), "i_card_list.csv");
            cardArray.setCardArrayViewDelegate(this);

            // The array goes in before the info text and buttons, so those draw above the card
            // list.
            addView(cardArray);
            addView(infoText);
            addView(backButton);
            
            combineButton = (TouchButton)layout.createView("card_combinebutton");
            combineButton.delegate = this;
            addView(combineButton);
            
            materialButton = (TouchButton)layout.createView("card_materialbutton");
            materialButton.delegate = this;
            addView(materialButton);
        }
    }

    @Override
    public void release()
    {
        // Each child that was created is freed, the fields are nulled, and the layout file is
        // dropped from the CsvLoader cache.
        super.release();
        if (infoText != null)
        {
            infoText.release();
        }
        if (backButton != null)
        {
            backButton.recycle();
        }
        if (combineButton != null)
        {
            combineButton.recycle();
        }
        if (materialButton != null)
        {
            materialButton.recycle();
        }
        if (cardArray != null)
        {
            cardArray.release();
        }

        infoText = null;
        backButton = null;
        
        cardArray = null;
        combineButton = null;
        materialButton = null;

        CsvLoader.releaseFile("i_card_list.csv");
    }
}
