/*
 * Times owner.effectEngine.cacheEffects and then sets effectsCacheReady. If caching throws, the
 * flag stays unset and the exception leaves run.
 */
package com.valvirio.battle.view;

import jp.co.bellatix.gl.StopWatch;

class CreateEffectsCacheTask implements Runnable
{
	final BattleView	owner;

	CreateEffectsCacheTask(/*const*/ BattleView owner)
	{
		super();

		this.owner = owner;
	}


/*override*/ public void run() {
		StopWatch timer = new StopWatch(BattleView.LOG_TAG, true);
		owner.effectEngine.cacheEffects();
		timer.end("createEffectsCache");

		owner.effectsCacheReady = true;
	}
}
