package com.valvirio.battle.view;


import jp.co.bellatix.view.GlUtils;

/**
 * One tick of the turn timer: runs updateBattle under the view's lock, and logs an exception instead
 * of letting it escape the thread.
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
	            	owner.updateBattle(owner.turnTimer);
	            }
			}
		} catch (Exception e) {
			GlUtils.logError(getClass().getSimpleName(), e);
		}
	}
}
