/*
 * Timer task that, on each tick, asks its manager to promote the next queued entry.
 */
package jp.co.bellatix.field.quest;

import java.util.TimerTask;

class UpdateTask extends TimerTask {

	final QuestMarkerManager owner;

	UpdateTask(QuestMarkerManager manager) {
		owner = manager;
	}

	@Override
	public void run() {
		owner.promoteNext();
	}
}
