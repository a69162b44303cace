package com.valvirio.card.ui;

import com.valvirio.animation.ResourceUtil;

/**
 * Creates the CardSelectView.
 */
class CardCombineViewUpdater implements Runnable {
    /**
     * The instance to process the logic
     */
    final CardCombineCallback owner;

    /**
     * Instantiates the instance.
     *
     * @param owner
     */
    CardCombineViewUpdater(CardCombineCallback owner) {
        this.owner = owner;
    }

    /**
     * Removes the CardCombineScreen and inserts the CardSelectView.
     */
    @Override
    public void run() {
        // The combine screen is detached and released before the field is cleared, so nothing
        // holds a released screen.
        if (owner.owner.loader != null) {
            ResourceUtil.removeFromParent(owner.owner.loader);
            owner.owner.loader.release();
            owner.owner.loader = null;
        }

        // The select view is created only if none exists, so repeated runs do not stack views.
        if (owner.owner.cardSelectView == null) {
            owner.owner.cardSelectView = new CardCombineSelectView(owner.owner.getContext(), owner.owner.cardData);
            owner.owner.cardSelectView.setCardCombineSelectViewDelegate(owner.owner.selectViewDelegate);
            owner.owner.cardSelectView.pauseAll();
            // Index 0 places the select view beneath the existing children, such as the black
            // overlay.
            owner.owner.addView(owner.owner.cardSelectView, 0);
        }
    }
}
