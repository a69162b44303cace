package com.valvirio.appupdate;

/**
 * Posted when the licence check allows the start; login then runs as usual.
 */
class FinishingTask implements Runnable {
	/**
	 * Holds the title view whose login request it starts when run.
	 */
	final TitleView parent;

	FinishingTask(TitleView parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		this.parent.startLoginRequest();
	}
}
