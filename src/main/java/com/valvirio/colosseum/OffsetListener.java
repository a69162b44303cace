/*
 * Animation listener that, when the animation ends, shifts the scene's partsImage3 up by a fixed
 * amount from its current point and clears its animation; e.g. point (10, 50) with offset 20
 * becomes (10, 30).
 */
package com.valvirio.colosseum;

import android.graphics.Point;
import android.view.animation.Animation;

class OffsetListener implements Animation.AnimationListener
{
	final ColosseumView scene;
	private final int offset;

	OffsetListener(final ColosseumView parent, int offset)
	{
		super();
		this.scene = parent;
		this.offset = offset;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		Point p = this.scene.partsImage3.getPoint();
		this.scene.partsImage3.setOffset(p.x, p.y - this.offset);
		this.scene.partsImage3.setAnimation(null);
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
