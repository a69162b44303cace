/*
 * Reacts to the end of WaveEffect's base-sprite shrink: it rewinds the frame animation to index 0,
 * sets its frame rate to 0.4 + scale (1.4 at the default 1) and sets the base sprite's index to 4.
 * Start and repeat are only logged.
 */
package com.valvirio.battle.effect2;

import jp.co.bellatix.gl.AnimationListener;
import jp.co.bellatix.gl.GLAnimation;
import jp.co.bellatix.view.GlUtils;

class WaveAnimationListener implements AnimationListener {
	final WaveEffect effect;

	WaveAnimationListener(WaveEffect worldEffect) {
		effect = worldEffect;
	}

	@Override
	public void onAnimationStart(GLAnimation animation) {
		GlUtils.logInfo("AnimationListenerTest", "onAnimationStart!!!!!!");
	}

	@Override
	public void onAnimationRepeat(GLAnimation animation) {
		GlUtils.logInfo("AnimationListenerTest", "onAnimationRepeat!!!!!!");
	}

	@Override
	public void onAnimationEnd(GLAnimation animation) {
		GlUtils.logInfo("AnimationListenerTest", "onAnimationEnd!!!!!!");

		if (effect.animation3 != null) {
			{
				effect.animation3.setIndex(0);
				effect.animation3.setFrameRate((0.4f + effect.scale), false);
				effect.baseSprite.setIndex(4);
			}
		}

	}
}
