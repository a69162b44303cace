/*
 * Fades out the BattleCardView registered under name. On failure, such as no view under that name,
 * the message is logged with error, the Throwable captured where setDeadEffect was called.
 */
package com.valvirio.battle.view;

import com.valvirio.battle.effect.BattleCardView;
import jp.co.bellatix.view.GlUtils;

class SetDeadEffectTask implements Runnable
{
	final BattleGLSurfaceView	owner;
	private final String	name;
	private final Throwable	error;

	SetDeadEffectTask(/*const*/ BattleGLSurfaceView owner, String name, Throwable error)
	{
		super();

		this.owner = owner;
		this.name = name;
		this.error = error;
	}


/*override*/ public void run()
	{
		try {
			BattleCardView sender = (BattleCardView)owner.getGLRenderer().getNamedView(name);
			sender.fadeOut();
		} catch (Exception e) {
			GlUtils.logException(BattleGLSurfaceView.class.getSimpleName(), "BattleGLSurfaceView.setDeadEffect() : " + e.getMessage(), error);
		}
	}

}
