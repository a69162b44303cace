/*
 * Passes index to setTagColor on the "battle_log_view" view. If that view is missing or is not a
 * BattleLogView, the exception is discarded.
 */
package com.valvirio.battle.view;

import com.valvirio.battle.effect.BattleLogView;

class SetBattleLogColorTask implements Runnable
{
	final BattleGLSurfaceView	owner;
	private final int	index;

	SetBattleLogColorTask(/*const*/ BattleGLSurfaceView owner, int index)
	{
		super();

		this.owner = owner;
		this.index = index;
	}


/*override*/ public void run()
	{
		try {
			((BattleLogView)owner.getGLRenderer().getNamedView("battle_log_view")).setTagColor(index);
		} catch (Exception e) {
		}
	}
}
