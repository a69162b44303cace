/*
 * Calls onComplete("battle_end") on the view's target when run, doing nothing if the target is
 * null; BattleResultView posts it to the main looper.
 */
package com.valvirio.battle.effect;

class BattleResultRunnable implements Runnable  {
	final BattleResultView view;
	
	BattleResultRunnable(BattleResultView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if(view.target != null) {
			view.target.onComplete("battle_end");
		}
		
	}
	
}
