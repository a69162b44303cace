/*
 * Swaps the combine view's selection screen for a combine screen. It releases any
 * CardCombineSelectView, builds a CardCombineScreen from the owner's state, and shows it above the
 * other views in the black overlay.
 */
package com.valvirio.card.ui;

import android.view.View;

import com.valvirio.animation.ResourceUtil;

/**
 * Removes the CardSelectView and inserts the CardCombineScreen.
 */
class CombineEffectStarter implements Runnable {
    final CardCombineView owner;

    CombineEffectStarter(CardCombineView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.cardSelectView != null) {
            ResourceUtil.removeFromParent(owner.cardSelectView);
            owner.cardSelectView.release();
            owner.cardSelectView = null;
        }

        // owner.baseCard must be non-null here, because its rectangle is read with no check.
        owner.loader = new CardCombineScreen(owner.getContext(), owner.cardData, owner.selectedCards, owner.baseCard.getRect());

        owner.loader.setEffectViewDelegate(owner.viewDelegate);
        owner.loader.pauseAll();
        // The overlay is made visible and brought to the front after the screen is added to it.
        owner.blackOverlay.addView(owner.loader);
        owner.blackOverlay.setVisibility(View.VISIBLE);
        owner.blackOverlay.bringToFront();
    }
}
