/*
 * Scroll listener for PresentBoxView that passes only the start of a scroll, with the scrolling
 * layout, to updateScrollAlpha. Scroll updates, flings and finished scrolls are ignored.
 */
package com.valvirio.commu.friend2;

import com.valvirio.config.dialog.ScrollLayout;
import com.valvirio.config.dialog.ScrollListener;

class DownloadEventHandler implements ScrollListener {
	final PresentBoxView outer;

	DownloadEventHandler(PresentBoxView outer) {
		this.outer = outer;
	}

	public void onScrollStart(ScrollLayout sender) {
		outer.updateScrollAlpha(sender);
	}

	public void onScrollUpdate(ScrollLayout sender) {
	}

	public void onFling(ScrollLayout sender, boolean dir) {
	}

	public void onScrollFinished(ScrollLayout sender) {
	}
}
