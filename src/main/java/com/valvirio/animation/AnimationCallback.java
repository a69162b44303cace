/*
 * Receives word from an AnimationStep when the next step starts or the last step ends.
 */
package com.valvirio.animation;

import android.view.animation.Animation;

public interface AnimationCallback{

	public void onAnimationEnd(Animation animation);
	public void onStepStart(Animation animation, AnimationStep next);
}
