/*
 * Makes one particle of a ParticleBurstEffect visible as its converge animation starts. Each
 * particle is created at alpha 0, and on start this listener sets it to 0.7, the value the shared
 * particle fade begins from.
 */
package com.valvirio.battle.effect2;

import jp.co.bellatix.gl.AnimationListener;
import jp.co.bellatix.gl.GLAnimation;
import jp.co.bellatix.gl.GLView;

class SpriteAlphaListener implements AnimationListener
{
	final ParticleBurstEffect effect;
	private final GLView particle;

	SpriteAlphaListener(ParticleBurstEffect particlebursteffect, GLView egg)
	{
		effect = particlebursteffect;
		particle = egg;
	}

	@Override
	public void onAnimationStart(GLAnimation animation)
	{
		particle.setAlpha(0.7F);
	}

	@Override
	public void onAnimationEnd(GLAnimation animation)
	{
	}

	@Override
	public void onAnimationRepeat(GLAnimation animation)
	{
	}

}
