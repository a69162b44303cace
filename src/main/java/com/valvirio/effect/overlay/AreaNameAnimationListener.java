/*
 * On repeat, gives the area-name fade's reverse pass a 1000 ms start offset and a 1000 ms
 * duration; the start and end callbacks do nothing.
 */
package com.valvirio.effect.overlay;

import android.view.animation.Animation;

class AreaNameAnimationListener implements Animation.AnimationListener{
	final AreaNameView owner;
	
	AreaNameAnimationListener(AreaNameView parent) {
		this.owner = parent;
	}
	public void onAnimationStart(Animation animation) {
		
	}
	public void onAnimationRepeat(Animation animation) {
		animation.setStartOffset(1000);
		animation.setDuration(1000);
	}
	public void onAnimationEnd(Animation animation) {
		
	}
}
