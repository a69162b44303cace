/*
 * Passes every queued touch event to hunt.onTouch2 in order and recycles each one. It then empties
 * the queue, holding eventLock the whole time.
 */
package jp.co.bellatix.hunt;

import android.view.MotionEvent;

class FlushEventsRunnable implements Runnable {
	final HuntView controller;

	FlushEventsRunnable(HuntView controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		synchronized (controller.eventLock) {
			for (MotionEvent event : controller.pendingEvents) {
				controller.hunt.onTouch2(event);
				event.recycle();
			}
			controller.pendingEvents.clear();
		}
	}
}
