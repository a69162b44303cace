/*
 * Calls dismiss on the shop; it is posted 200 ms after the close animation starts.
 */
package com.valvirio.commu.friend2;

class ShopCloseRunnable implements Runnable {
	final PotionShopView outer;

	ShopCloseRunnable(PotionShopView outer) {
		this.outer = outer;
	}

	public void run() {
		outer.dismiss();
	}
}
