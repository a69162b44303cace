package com.valvirio.commu.friend2;

/**
 * Posted after a return reply when presents are receivable; refetches every item.
 */
class ItemRefreshOnReturnRunnable implements Runnable {
	final GiftResponseListener outer;

	ItemRefreshOnReturnRunnable(GiftResponseListener outer) {
		this.outer = outer;
	}

	public void run() {
		outer.view.getAllItem();
	}
}
