/*
 * Creates a BattleEffectView from looper and rect, passing the surface view itself, and registers
 * it as "battle_effect_view" for PlayBattleEffectTask to find. Any exception is discarded.
 */
package com.valvirio.battle.view;

import android.graphics.Rect;
import android.os.Looper;

import com.valvirio.battle.effect.BattleEffectView;

class CreateEffectViewTask implements Runnable
{
	final BattleGLSurfaceView	owner;
	private final Looper	looper;
	private final Rect	rect;

	CreateEffectViewTask(/*const*/ BattleGLSurfaceView owner, Looper looper, Rect rect)
	{
		super();

		this.owner = owner;
		this.looper = looper;
		this.rect = rect;
	}

/*override*/ public void run() {
		try {
			final BattleEffectView effectView = new BattleEffectView(owner.getContext(), looper, rect, owner);
			owner.getGLRenderer().addNamedView(effectView, "battle_effect_view");
		} catch (Exception e) {
		}
	}

}
