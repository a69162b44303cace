/*
 * Animation listener that, when the animation ends, multiplies the layout height of the scene's
 * partsImage2 by a fixed factor, clears its animation and requests layout; e.g. height 40 with
 * scale 3 becomes 120.
 */
package com.valvirio.colosseum;

import android.view.animation.Animation;
import android.widget.FrameLayout;

class HeightScaleListener implements Animation.AnimationListener
{
	final ColosseumView scene;
	private final int scale;

	HeightScaleListener(final ColosseumView parent, int scale)
	{
		super();
		this.scene = parent;
		this.scale = scale;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		((FrameLayout.LayoutParams) this.scene.partsImage2.getLayoutParams()).height *= this.scale;
		this.scene.partsImage2.setAnimation(null);
		this.scene.partsImage2.requestLayout();
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
		// nothing to do
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		// nothing to do
	}
}
