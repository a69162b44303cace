/*
 * Runnable posted by ColosseumResultView that reports "battle_end" to its target on the main
 * looper.
 */
package com.valvirio.battle.effect;

class EndNotifier implements Runnable {
	final ColosseumResultView owner;

	EndNotifier(ColosseumResultView owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		// target is null once release has run, so a late post does nothing.
		if (this.owner.target != null) {
			this.owner.target.onComplete("battle_end");
		}
	}

}
