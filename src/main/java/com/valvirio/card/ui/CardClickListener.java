/*
 * Handles taps inside a CardArrayView by comparing the tapped view with the views that
 * CardArrayView owns: the overlay first, then each card frame in list order. The scan stops at the
 * first frame identical to the tapped view, and it returns at once when the select type equals
 * restrictedSelectType and that frame's card is not owned.
 */
package com.valvirio.card.ui;

import android.view.View;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityHelper;
import com.valvirio.config.dialog.ButtonDelegate;

class CardClickListener implements ButtonDelegate {

	final CardArrayView cardView;

	CardClickListener(CardArrayView view) {
		this.cardView = view;
	}

	@Override
	public void onTouched(View view) {
		// A tap on the filter overlay collapses both pickers.
		if (this.cardView.filterView == view) {
			this.cardView.sortView.collapse();
			this.cardView.elementView.collapse();
			return;
		}

		// A null frame list means no cards are laid out yet, so the tap is ignored.
		if (this.cardView.cardViews == null) {
			return;
		}
		
		int i = 0;
		while (i < this.cardView.cardViews.size()) {
			CardFrameView cardFrameView = (CardFrameView)this.cardView.cardViews.get(i);

			if (cardFrameView != null && cardFrameView == view) {
				if (APKExpansionFilesDownloaderActivityHelper.restrictedSelectType == this.cardView.selectType && !cardFrameView.card.owned) {
					return;
				}

				@SuppressWarnings("unused")
				Integer among = (Integer)cardFrameView.getTag();
				
				return;
			}
			
			i++;
		}
	}

}
