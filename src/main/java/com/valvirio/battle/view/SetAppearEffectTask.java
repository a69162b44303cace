/*
 * Runs the appear effect on the BattleCardView registered under name. It builds an EffectContext
 * for the surface view, sets its texture to card, and passes level, which is the fadeValue from
 * addEffectLayer. Any exception is logged together with error, the Throwable captured when the
 * request was made, so the log carries the caller's stack.
 */
package com.valvirio.battle.view;

import com.valvirio.battle.effect.BattleCardView;
import com.valvirio.card.ui.Card;
import jp.co.bellatix.view.GlUtils;

class SetAppearEffectTask implements Runnable
{
	final BattleGLSurfaceView	owner;
	private final String	name;
	private final Card	card;
	private final int	level;
	private final Throwable	error;

	SetAppearEffectTask(/*const*/ BattleGLSurfaceView owner, String name, Card card, int level, Throwable error)
	{
		super();

		this.owner = owner;
		this.name = name;
		this.card = card;
		this.level = level;
		this.error = error;
	}

/*override*/ public void run()
	{
		try {
			BattleCardView sender = (BattleCardView)owner.getGLRenderer().getNamedView(name);
			EffectContext effectContext = new EffectContext(owner);
			effectContext.texture = card;
			sender.appear(effectContext, level);
		} catch (Exception e) {
			GlUtils.logException(BattleGLSurfaceView.class.getSimpleName(), "BattleGLSurfaceView.setAppearEffect() : " + e.getMessage(), error);
		}
	}

}
