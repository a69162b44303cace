/*
 * Wraps a call to close() on the given AbilityModalView as a Runnable.
 */
package com.valvirio.card.ui;

class ReleaseRunnable	implements Runnable {

	final AbilityModalView task;

	ReleaseRunnable(AbilityModalView task) {
		this.task = task;
	}

	@Override
	public void run() {
			task.close();
	}
}
