/*
 * Plays a thirteen-frame trail sequence over the effect's bounds: three images cycle three times,
 * then one closing image fills the last four slots. onFinished starts playback at a rate equal to
 * timeScale, default 1.0. setOpacity changes the sprite's transparency. release drops the sprite
 * and child views.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import jp.co.bellatix.gl.GLFrameAnimation;

public class TrailEffect extends BattleEffectView
{
	private GLFrameAnimation sprite;
	
	public float timeScale;

	public TrailEffect(Context context, Rect bounds)
	{
		super(context, bounds);
    	if (bounds != null)
    	{
   			this.setBoundsRect(bounds);
			// Local rect with origin 0,0 and the bounds' size.
			Rect rect = new Rect(0, 0, bounds.width(), bounds.height());
			
			sprite = new GLFrameAnimation();
			sprite.addFrameByName("btl_eff5_2_3.png");
			sprite.addFrameByName("btl_eff5_2_4.png");
			sprite.addFrameByName("btl_eff5_2_5.png");
			sprite.addFrameByName("btl_eff5_2_3.png");
			sprite.addFrameByName("btl_eff5_2_4.png");
			sprite.addFrameByName("btl_eff5_2_5.png");
			sprite.addFrameByName("btl_eff5_2_3.png");
			sprite.addFrameByName("btl_eff5_2_4.png");
			sprite.addFrameByName("btl_eff5_2_5.png");
			// Adding the same name four times holds that image for four frame slots at the end of
			// the sequence.
			sprite.addFrameByName("btl_eff5_3_1.png");
			sprite.addFrameByName("btl_eff5_3_1.png");
			sprite.addFrameByName("btl_eff5_3_1.png");
			sprite.addFrameByName("btl_eff5_3_1.png");
			sprite.setBoundsRect(rect);
	
			addView2(sprite);

			timeScale = 1.0f;
    	}
	
	}
	
	@Override
	public void onFinished()
	{
		// The rate follows timeScale directly: 1.0 at the default, 2.0 if a caller doubles it.
		sprite.setFrameRate(1.000f * timeScale, false);
	}
	
	/**
	 * The value is forwarded to setAlpha and does nothing before the sprite exists.
	 */
	public void setOpacity(float opacity)
	{
		if( sprite != null )
		{
			sprite.setAlpha(opacity);
		}
	}
	
	@Override
	public void release()
	{
		sprite = null;
		removeAllViews();
	}
}
