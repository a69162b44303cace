/*
 * Creates the battle log view for rect and registers it as "battle_log_view", the key
 * AddBattleLogTask and SetBattleLogColorTask look up. Any exception is discarded.
 */
package com.valvirio.battle.view;

import android.graphics.Rect;

import com.valvirio.battle.effect.BattleLogView;

class CreateBattleLogTask implements Runnable
{
	final BattleGLSurfaceView	owner;
	private final Rect	rect;

	CreateBattleLogTask(/*const*/ BattleGLSurfaceView owner, Rect rect)
	{
		super();

		this.owner = owner;
		this.rect = rect;
	}


/*override*/ public void run()
	{
		try {
			final BattleLogView battleLogView = new BattleLogView(owner.getContext(),
					rect);
			owner.getGLRenderer().addNamedView(battleLogView, "battle_log_view");
		} catch (Exception e) {
		}
	}
}
