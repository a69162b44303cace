/*
 * Switches TradeSendView between its two selectors as a view appears or disappears: shown opens
 * the card selector, hidden opens the material selector, each after Card.reset(). Taps are
 * ignored.
 */
package com.valvirio.commu.friend;

import android.view.View;

import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.ViewListener;

class ButtonStateListener implements ViewListener {
	final TradeSendView screen;

	ButtonStateListener(TradeSendView screen) {
        this.screen = screen;
    }
	
	@Override
	public void onViewShown(View view) {
		Card.reset();
	    screen.showCardSelector();
	}

	@Override
	public void onViewHidden(View view) {
		Card.reset();
		screen.showMaterialSelector();
	}

	@Override
	public void onViewTapped(View view) {
	}
}
