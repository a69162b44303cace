package jp.co.bellatix.hunt;

/**
 * Ends the hunt (hunt.resetTimer) when run, or does nothing if hunt is null.
 */
class NotifyEndRunnable implements Runnable {
	final HuntView controller;

	NotifyEndRunnable(HuntView controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		if (controller.hunt != null) {
			controller.hunt.resetTimer();
		}
	}
}
