/*
 * Cross-fades the BattleCardView registered under name from image fromIndex to image toIndex over
 * dutation; these values are setOffset's start, end and holdTime. A failure is logged with error,
 * the Throwable captured where setOffset was called, so the log shows the caller's stack.
 */
package com.valvirio.battle.view;

import com.valvirio.battle.effect.BattleCardView;
import jp.co.bellatix.view.GlUtils;

class SetFadeEffectTask implements Runnable
{
	final BattleGLSurfaceView	owner;
	private final String	name;
	private final int	fromIndex;
	private final int	toIndex;
	private final float	dutation;
	private final Throwable	error;

	SetFadeEffectTask(/*const*/ BattleGLSurfaceView owner, String name, int fromIndex, int toIndex,
			float dutation, Throwable error)
	{
		super();

		this.owner = owner;
		this.name = name;
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
		this.dutation = dutation;
		this.error = error;
	}


/*override*/ public void run()
	{
		try {
			BattleCardView sender = (BattleCardView)owner.getGLRenderer().getNamedView(name);
			sender.crossFadeImages(fromIndex, toIndex, dutation);
		} catch (Exception e) {
			GlUtils.logException(BattleGLSurfaceView.class.getSimpleName(), "BattleGLSurfaceView.setFadeEffect() : " + e.getMessage(), error);
		}
	}

}
