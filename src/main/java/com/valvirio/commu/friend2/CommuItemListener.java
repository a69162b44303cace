/*
 * Forwards the start of each scroll of a ScrollLayout to the mailbox so it can update its scroll
 * arrows; update, finish and fling events are ignored.
 */
package com.valvirio.commu.friend2;

import com.valvirio.config.dialog.ScrollLayout;
import com.valvirio.config.dialog.ScrollListener;

class CommuItemListener implements ScrollListener {
	final MailboxView owner;

	CommuItemListener(MailboxView owner) {
		this.owner = owner;
	}

	@Override
	public void onScrollStart(ScrollLayout view) {

		owner.updateScrollArrows(view);
	}

	@Override
	public void onScrollUpdate(ScrollLayout view) {

	}

	@Override
	public void onScrollFinished(ScrollLayout view) {

	}

	@Override
	public void onFling(ScrollLayout view, boolean toRight) {

	}

}
