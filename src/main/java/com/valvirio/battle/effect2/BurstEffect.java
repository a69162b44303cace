/*
 * Plays an eight-frame burst sequence that fills the effect's bounds at 90% opacity. The
 * constructor builds the sprite only when bounds is non-null. onFinished starts playback at a rate
 * scaled by timeScale, which callers may change before that call. release drops the sprite and
 * detaches every child view.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import jp.co.bellatix.gl.GLFrameAnimation;

public class BurstEffect extends BattleEffectView
{
	private GLFrameAnimation sprite;
	
	public float timeScale;

	public BurstEffect(Context context, Rect bounds)
	{
		super(context, bounds);

    	if (bounds != null)
    	{
   			this.setBoundsRect(bounds);
			// The sprite's rect is local to this view, so it starts at 0,0 and takes only the
			// size.
			Rect rect = new Rect(0, 0, bounds.width(), bounds.height());

			sprite = new GLFrameAnimation();
			sprite.addFrameByName("btl_eff5_1_1.png");
			sprite.addFrameByName("btl_eff5_1_2.png");
			sprite.addFrameByName("btl_eff5_1_3.png");
			sprite.addFrameByName("btl_eff5_1_4.png");
			sprite.addFrameByName("btl_eff5_1_5.png");
			sprite.addFrameByName("btl_eff5_1_6.png");
			sprite.addFrameByName("btl_eff5_1_7.png");
			sprite.addFrameByName("btl_eff5_1_8.png");
			sprite.setBoundsRect(rect);
			sprite.setAlpha(0.900f);
			
			addView2(sprite);

			timeScale = 1.0f;
    	}
	}
	
	@Override
	public void onFinished()
	{
		// At the default timeScale of 1.0 the eight frames play over 0.4 s.
		sprite.setFrameRate(0.400f * timeScale, false);
	}
	
	@Override
	public void release()
	{
		sprite = null;
		removeAllViews();
	}
}
