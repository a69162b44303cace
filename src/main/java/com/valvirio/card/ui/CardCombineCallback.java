package com.valvirio.card.ui;

import android.view.View;

import com.valvirio.effect.overlay.CompletionListener;
import jp.co.fentevan.payment.ScriptEventView;

/**
 * Updates the display contents after the animation.
 */
class CardCombineCallback implements CompletionListener {
    /**
     * The instance to process the logic
     */
    final CardCombineView owner;

    /**
     * Instantiates the instance.
     *
     * @param owner
     */
    CardCombineCallback(CardCombineView owner) {
        this.owner = owner;
    }

    /**
     * When it is an animation of the card combination, it updates the display content.
     */
    @Override
    public void onComplete(String key) {
        // Only the card_combine key is handled; null and other keys are ignored.
        if (key == null || !key.equals("card_combine")) {
            return;
        }
        owner.blackOverlay.setVisibility(View.GONE);

        // The screen swap is posted to run later, so it happens after the rest of this method.
        owner.handler.post(new CardCombineViewUpdater(this));

        if (owner.cardData == null) {
            // Take the resulting card from the combine screen when none is set
            owner.cardData = owner.loader.getAfterStatusCard();
        }

        if (owner.baseCard != null) {
            // cardData must be non-null here, or getValue throws.
            owner.baseCard.setBitmap(owner.cardData.renderBitmap(owner.baseCard.getRect()), false);
        }
        owner.setMode(0);

        owner.openCardSelect();
        if (owner.paymentEnabled) {
            // The tutorial hook fires only when paymentEnabled is true.
            ScriptEventView.obtain().onTutorialHit("combine_card");
        }
    }
}
