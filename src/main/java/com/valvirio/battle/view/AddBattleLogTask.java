/*
 * Appends boader to the view registered as "battle_log_view". If that view is missing or is not a
 * BattleLogView, the empty catch discards the exception and nothing is logged.
 */
package com.valvirio.battle.view;

import com.valvirio.battle.effect.BattleLogView;

class AddBattleLogTask implements Runnable
{
	final BattleGLSurfaceView	owner;
	private final String	boader;

	AddBattleLogTask(/*const*/ BattleGLSurfaceView owner, String boader)
	{
		super();

		this.owner = owner;
		this.boader = boader;
	}


/*override*/ public void run()
	{
		try {
			((BattleLogView)owner.getGLRenderer().getNamedView("battle_log_view")).appendText(boader);
		} catch (Exception e) {
		}
	}
}
