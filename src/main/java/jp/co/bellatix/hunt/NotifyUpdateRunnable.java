package jp.co.bellatix.hunt;

/**
 * Calls hunt.onPause when run, or does nothing if hunt is null.
 */
class NotifyUpdateRunnable implements Runnable {
	final HuntView controller;

	NotifyUpdateRunnable(HuntView controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		if (controller.hunt != null) {
			controller.hunt.onPause();
		}
	}
}
