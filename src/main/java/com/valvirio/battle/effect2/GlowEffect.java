/*
 * Plays an eight-frame glow sequence sized to the effect's bounds, built only when bounds is
 * non-null. onFinished starts the frames at a rate derived from timeScale, which defaults to 1.0.
 * release drops the sprite reference and detaches the child views.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import jp.co.bellatix.gl.GLFrameAnimation;

public class GlowEffect extends BattleEffectView
{
	private GLFrameAnimation sprite;
	private Rect bounds2;
	
	public float timeScale;

	public GlowEffect(Context context, Rect bounds)
	{
		super(context, bounds);
    	if (bounds != null)
    	{
   			this.setBoundsRect(bounds);

			sprite = new GLFrameAnimation();
			sprite.addFrameByName("btl_eff11_3_1.png");
			sprite.addFrameByName("btl_eff11_3_2.png");
			sprite.addFrameByName("btl_eff11_3_3.png");
			sprite.addFrameByName("btl_eff11_3_4.png");
			sprite.addFrameByName("btl_eff11_3_5.png");
			sprite.addFrameByName("btl_eff11_3_6.png");
			sprite.addFrameByName("btl_eff11_3_7.png");
			sprite.addFrameByName("btl_eff11_3_8.png");

			// Local rect with origin 0,0 and the same size as the bounds.
			bounds2 = new Rect(0, 0,  bounds.width(), bounds.height());
			sprite.setBoundsRect(bounds2);
			
			addView2(sprite);

			timeScale = 1.0f;
    	}
	}
	
	@Override
	public void onFinished()
	{
		sprite.setFrameRate(0.400f + timeScale, false);
	}

	@Override
	public void release()
	{
		if( sprite != null)
		{
			sprite = null;
		}
		removeAllViews();
	}
}
