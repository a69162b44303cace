/*
 * Plays the damage shake at speed on the BattleCardView registered under name, as queued by
 * setPlaybackSpeed. A failure is logged under a setShakeEffectTime label with error, the Throwable
 * captured at that call.
 */
package com.valvirio.battle.view;

import com.valvirio.battle.effect.BattleCardView;
import jp.co.bellatix.view.GlUtils;

class SetShakeEffectTask implements Runnable
{
	final BattleGLSurfaceView	owner;
	private final String	name;
	private final float	speed;
	private final Throwable	error;

	SetShakeEffectTask(/*const*/ BattleGLSurfaceView owner, String name, float speed, Throwable error)
	{
		super();

		this.owner = owner;
		this.name = name;
		this.speed = speed;
		this.error = error;
	}


/*override*/ public void run()
	{
		try {
			BattleCardView sender = (BattleCardView)owner.getGLRenderer().getNamedView(name);
			sender.playDamageShake(speed);
		} catch (Exception e) {
			GlUtils.logException(BattleGLSurfaceView.class.getSimpleName(), "BattleGLSurfaceView.setShakeEffectTime() : " + e.getMessage(), error);
		}
	}

}
