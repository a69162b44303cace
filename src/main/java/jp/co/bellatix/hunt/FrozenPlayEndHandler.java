package jp.co.bellatix.hunt;

import jp.co.bellatix.effect.FinishCallback;
import jp.co.bellatix.view.GlUtils;

/**
 * Runs when the frozen effect finishes playing and starts the freeze timer. A rare freeze sets the
 * timer to 15000. A normal one sets it to 10000 with 30 taps and shows the layer at once.
 */
class FrozenPlayEndHandler implements FinishCallback {
	final FrozenHuntEffect owner;

	FrozenPlayEndHandler(FrozenHuntEffect owner) {
		this.owner = owner;
	}

	@Override
	public void onFinish() {
		if (owner.rareFrozen)
			owner.frozenTimer = 15000;
		else {
			owner.frozenTimer = 10000;
			owner.frozenDamageCount = 30;
		}
		owner.timerRunning = true;
		GlUtils.logInfo("FROZEN", "playEnd フローズンダメージ");
		if (!owner.rareFrozen)
			owner.setFrozenVisible(true);
		// frozenListener must already be set by startAnimation, or this call throws.
		owner.frozenListener.onPlayEnd(owner.rareFrozen);
	}
}
