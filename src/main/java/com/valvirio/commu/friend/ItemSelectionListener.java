/*
 * Scroll callbacks for TradeSendView's item list. Only the start of a scroll acts, passing the
 * layout to updateScrollAlpha; updates, finish and fling are ignored.
 */
package com.valvirio.commu.friend;

import com.valvirio.config.dialog.ScrollLayout;
import com.valvirio.config.dialog.ScrollListener;

class ItemSelectionListener implements ScrollListener {

	final TradeSendView screen;

	ItemSelectionListener(TradeSendView screen) {
        this.screen = screen;
    
    }

	@Override
	public void onScrollStart(ScrollLayout scrollLayout) {
    	screen.updateScrollAlpha(scrollLayout);
	}

	@Override
	public void onScrollUpdate(ScrollLayout scrollLayout) {
	}

	@Override
	public void onScrollFinished(ScrollLayout scrollLayout) {
	}

	@Override
	public void onFling(ScrollLayout scrollLayout, boolean flinggingDownward) {
	}
}
