/*
 * Starts animation at time on the view registered under name, which must be a GLView. On failure
 * it logs the name and the animation's text with error, the Throwable captured where
 * setTextureWithDuration was called.
 */
package com.valvirio.battle.view;

import jp.co.bellatix.gl.GLAnimation;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.view.GlUtils;

class StartAnimationTask implements Runnable
{
	final BattleGLSurfaceView	owner;
	private final String	name;
	private final GLAnimation	animation;
	private final long	time;
	private final Throwable	error;

	StartAnimationTask(/*const*/ BattleGLSurfaceView owner, String name, GLAnimation animation, long time, Throwable error)
	{
		super();

		this.owner = owner;
		this.name = name;
		this.animation = animation;
		this.time = time;
		this.error = error;
	}

/*override*/ public void run()
	{
		try
		{
			((GLView)owner.getGLRenderer().getNamedView(name)).startAnimation(animation, time);
		} catch (Exception e) {
			GlUtils.logException(BattleGLSurfaceView.class.getSimpleName(), "BattleGLSurfaceView.startAnimation() > " + "name : " + name + ", Animation : " + animation.toString(), error);
		}

	}

}
