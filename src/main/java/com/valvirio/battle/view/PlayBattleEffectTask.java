/*
 * Plays effect index with the two card effects on the view registered as "battle_effect_view". If
 * that view is missing or of another type, the exception is swallowed and nothing plays. index
 * comes from playBattleEffect's numSturned.
 */
package com.valvirio.battle.view;

import com.valvirio.battle.effect.BattleCardEffect;
import com.valvirio.battle.effect.BattleEffectView;

class PlayBattleEffectTask implements Runnable
{
	final BattleGLSurfaceView	owner;
	private final int	index;
	private final BattleCardEffect	first;
	private final BattleCardEffect	second;

	PlayBattleEffectTask(/*const*/ BattleGLSurfaceView owner, int index, BattleCardEffect first, BattleCardEffect second)
	{
		super();

		this.owner = owner;
		this.index = index;
		this.first = first;
		this.second = second;
	}


/*override*/ public void run() {
		try {
			((BattleEffectView)owner.getGLRenderer().getNamedView("battle_effect_view")).playEffect(index, first, second);
		} catch (Exception e) {
		}
	}
}
