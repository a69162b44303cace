/*
 * Wraps a call to notifyListener(true) on the given CardSellModal as a Runnable.
 */
package com.valvirio.card.ui;

class ShowRunnable	implements Runnable {

	final CardSellModal task;

	ShowRunnable(CardSellModal task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.notifyListener(true);
	}
}
