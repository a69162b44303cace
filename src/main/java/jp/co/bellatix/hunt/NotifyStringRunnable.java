package jp.co.bellatix.hunt;

/**
 * Forwards one script event name to the controller's hunt, skipped if hunt is null when it runs.
 */
class NotifyStringRunnable implements Runnable {
	private final String message;
	final HuntView controller;

	NotifyStringRunnable(HuntView controller, String message) {
		this.controller = controller;
		this.message = message;
	}

	@Override
	public void run() {
		if (controller.hunt != null) {
			controller.hunt.onHuntTargetHit(message);
		}
	}
}
