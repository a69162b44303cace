/*
 * Draws one additively blended texture across the bounds whose height swells, holds and shrinks
 * over a fixed period, driven per frame rather than by tweens. onFinished records startTime. Each
 * updateAnimation call derives the progress from the time since then, so the pulse starts only
 * after onFinished. The sprite is created when bounds is non-null, and a load failure becomes a
 * runtime exception.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;

import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.view.GlUtils;

public class PulseEffect extends BattleEffectView
{
	private GLTexture sprite;
	
	public float timeScale;
	
	public long startTime;
	
	public PulseEffect(Context context, Rect bounds)
	{
		super(context, bounds);

		if (bounds != null)
		{
			setBoundsRect(bounds);;

			try
			{
				sprite = new GLTexture("btl_eff17_1.png");
				// Source alpha with GL_ONE adds the texture's colour onto what lies behind it, so
				// it brightens rather than covers.
				sprite.setBlendMode(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				sprite.setBoundsRect(bounds);
				sprite.setIndex(4);
				addView2(sprite);
			}
			catch (Exception e)
			{
				GlUtils.throwRuntime("GLView", "GLView throw exception.");
			}

			timeScale = 1.0f;
		}

	}
	
	@Override
	public void onFinished()
	{
		startTime = System.currentTimeMillis();
	}
	
	
	@Override
	protected void updateAnimation(long currentTime)
	{
		float rate = 1.0f;
		super.updateAnimation(currentTime);

		if (sprite != null)
		{
			long elapsed = System.currentTimeMillis() - startTime;

			Rect rect = getBoundsRect();
			float w = rect.width();
			float h = rect.height() - 0.25f;
			// With the default timeScale of 1.0 the period is 498 ms.
			float period = 166.0f * timeScale * 3.0f;
			float progress;
			
			// progress of the pulse, from 0 at start to 1 at the end
			if (period >= 0.0f)
			{
				// At 249 ms of a 498 ms period, progress is 0.5 and rate stays 1; before
				// onFinished, startTime is 0, so progress is far past 1 and the height is zero.
				progress = elapsed / period;
			}
			else
			{
				progress = 0.0f;
			}
			
			// Height is zero once the pulse has ended; rate rises over the first quarter, holds
			// at 1, and falls over the last quarter.
			if (progress >= 1.0f)
			{
				rate = 0.0f;
			}
			else if (progress > 0.75f)
			{
				rate = (1.0f - progress) / 0.25f;
			}
			else if (!(progress >= 0.25f))
			{
				rate = progress / 0.25f;
			}
			
			float y = progress - rect.height();
			
			sprite.setScreenSize((int)Math.ceil(w), (int)Math.ceil(rate * h));
			sprite.setPositionXY(0.0f, y);
			sprite.setIndex(0);
		}
	}

	@Override
	public void release()
	{
		
		removeAllViews();
	}
}
