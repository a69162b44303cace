package com.valvirio.appupdate;

/**
 * Posted when the licence server asks for a retry; the check runs once more.
 */
class StartWorkerRunnable implements Runnable {
	/**
	 * Each run calls verifyLicense once, so retries repeat only as often as this task is posted.
	 */
	final TitleView parent;

	StartWorkerRunnable(TitleView parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		this.parent.verifyLicense();
	}
}
