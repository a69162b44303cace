/*
 * Fades out a ParticleBurstEffect once the animation it listens to ends. The burst registers it on
 * its fade-in tween. On end it starts a 300 ms fade to zero on both the particle group and the
 * base sprite, reading those package-private fields directly.
 */
package com.valvirio.battle.effect2;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationListener;
import jp.co.bellatix.gl.GLAnimation;

class BurstEndListener implements AnimationListener
{

	final ParticleBurstEffect effect;

	BurstEndListener(ParticleBurstEffect particlebursteffect)
	{
		effect = particlebursteffect;
	}

	@Override
	public void onAnimationStart(GLAnimation animation)
	{
	}
	
	@Override
	public void onAnimationEnd(GLAnimation animation)
	{
		AlphaAnimation2 tween = new AlphaAnimation2(1.0F, 0.0F);
		tween.setDuration(300L);
		tween.setFillAfter(true);
		// One tween instance is started on both views, and fill-after keeps them transparent
		// afterwards.
		effect.particleGroup.startAnimation(tween);
		effect.baseSprite.startAnimation(tween);
		
	}

	@Override
	public void onAnimationRepeat(GLAnimation animation)
	{
	}

}
