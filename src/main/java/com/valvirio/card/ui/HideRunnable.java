/*
 * Wraps a call to notifyListener(false) on the given CardSellModal as a Runnable.
 */
package com.valvirio.card.ui;

class HideRunnable implements Runnable {

	final CardSellModal task;

	HideRunnable(CardSellModal task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.notifyListener(false);
	}
}
