/*
 * Posted after a type-43 reply when presents are receivable; it fetches every item again through
 * getAllItem.
 */
package com.valvirio.commu.friend2;

class ItemRefreshRunnable implements Runnable {
	final GiftResponseListener outer;

	ItemRefreshRunnable(GiftResponseListener outer) {
		this.outer = outer;
	}

	public void run() {
		outer.view.getAllItem();
	}
}
