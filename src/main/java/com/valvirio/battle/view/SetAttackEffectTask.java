/*
 * Calls onFinished on the BattleCardView registered under name. A missing view makes the call
 * throw, and the exception is logged with error, the Throwable captured when setAttackEffect was
 * called.
 */
package com.valvirio.battle.view;

import com.valvirio.battle.effect.BattleCardView;
import jp.co.bellatix.view.GlUtils;

class SetAttackEffectTask implements Runnable
{
	final BattleGLSurfaceView	owner;
	private final String	name;
	private final Throwable	error;

	SetAttackEffectTask(/*const*/ BattleGLSurfaceView owner, String name, Throwable error)
	{
		super();

		this.owner = owner;
		this.name = name;
		this.error = error;
	}

/*override*/ public void run() {
		try {
			BattleCardView sender = (BattleCardView)owner.getGLRenderer().getNamedView(name);
			sender.onFinished();
		} catch (Exception e) {
			GlUtils.logException(BattleGLSurfaceView.class.getSimpleName(), "BattleGLSurfaceView.setAttackEffect() : " + e.getMessage(), error);
		}
	}

}
