/*
 * Shows a still texture inset to 80% of the view and centred, with a six-frame animation on the
 * same Rect. onFinished fades the still out, starts the frames and drops the still's index from 4
 * to 0. progress, 1.0 by default, feeds the timings, and onFinished needs both layers, which exist
 * only after a constructor call with non-null bounds.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.GLFrameAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.view.GlUtils;

public class SpinBurstEffect extends BattleEffectView
{
	private Rect                  bounds4;
	
	private GLTexture             sprite;
	private GLFrameAnimation      frames;
	public  float                 progress;
	
	public SpinBurstEffect(Context context, Rect bounds)
	{
	    super(context, bounds);
	    
		if (bounds != null)
		{
            setBoundsRect(bounds);
		    
            Rect b = new Rect(0, 0, bounds.width(), bounds.height());
            
			// setup background
			try
			{
	            sprite = new GLTexture("btl_eff12_3_1.png");
	            // centered, 80% of the view size
	            b.left  = (int)((float)(bounds.width()  * 0.19999999f) / 2.0f);
	            b.top   = (int)((float)(bounds.height() * 0.19999999f) / 2.0f);
				b.right = (int)(b.left + (bounds.width()  * 0.8f));
				b.bottom= (int)(b.top  + (bounds.height() * 0.8f));
				sprite.setIndex(4);
                sprite.setBoundsRect(b);
                addView2(sprite);
			}
			catch (Exception e)
			{
				GlUtils.throwRuntime("GLView", "GLView throw exception.");
			}
			
			// setup sprite
			bounds4 = b;
			frames = new GLFrameAnimation();
			frames.addFrameByName("btl_eff12_1_1.png");
			frames.addFrameByName("btl_eff12_1_2.png");
			frames.addFrameByName("btl_eff12_1_3.png");
			frames.addFrameByName("btl_eff12_1_4.png");
			frames.addFrameByName("btl_eff12_1_5.png");
			frames.addFrameByName("btl_eff12_1_6.png");
			frames.setBoundsRect(bounds4);
            addView2(frames);
            
            progress = 1.0f;
		}
	}

	@Override
    public void onFinished ()
    {
		AlphaAnimation2 alpha = new AlphaAnimation2(1.0f, 0.0f);
		// At progress 1 the fade waits 100 ms before starting.
		alpha.setStartOffset((long)(100.0f * (progress)));
		alpha.setDuration((long)(1000.0f + (progress)));
		alpha.setFillAfter(true);
		sprite.setAlpha(1.0f);
		sprite.startAnimation(alpha);
		
		frames.setFrameRate(0.3f + progress, false);
		sprite.setIndex(0);
    }
	
	@Override
	public void setPositionInt(int x, int y)
	{
	    // Only delegates to the base class.
	    super.setPositionInt(x, y);
	}
	
    @Override
    public void release()
    {
        sprite = null;
        removeAllViews();
    }
}
