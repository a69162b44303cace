package com.valvirio.battle.view;

import java.io.IOException;

import jp.co.bellatix.view.GlUtils;

/**
 * Runs the turn-timer start under the view's lock, and logs an IOException instead of letting it
 * escape the thread.
 */
class BattleLoadTask implements Runnable
{
	final BattleView	owner;

	BattleLoadTask(/*const*/ BattleView owner)
	{
		super();

		this.owner = owner;
	}

	public void run()
	{
		try
		{
			{
	            // Holding owner.lock keeps the timer start from interleaving with other work
	            // guarded by the same lock.
	            synchronized(owner.lock) {
	            	owner.startTurnTimer(owner.turnTimer);
	            }
			}
		} catch (IOException e) {
			GlUtils.logError(getClass().getSimpleName(), e);
		}
	}
}
