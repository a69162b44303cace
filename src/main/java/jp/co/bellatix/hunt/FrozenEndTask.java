/*
 * Timer task that hides the frozen overlay and logs the end of the freeze, run on the Timer's
 * thread.
 */
package jp.co.bellatix.hunt;

import java.util.TimerTask;

import jp.co.bellatix.view.GlUtils;

class FrozenEndTask extends TimerTask {

	final FrozenHuntEffect owner;

	FrozenEndTask(FrozenHuntEffect owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.setFrozenVisible(false);
		GlUtils.logInfo("FROZEN", "フローズンダメージ終了");
	}
}
