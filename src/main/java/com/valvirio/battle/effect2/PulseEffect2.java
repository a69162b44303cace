/*
 * Builds an effect from a still texture and a six-frame animation that share the caller's bounds
 * Rect, which the constructor rewrites to the origin. onFinished fades the still out, drops its
 * index from 4 to 0 and starts frame playback. Both layers exist only after a constructor call
 * with non-null bounds, which onFinished needs, and release clears the still before removing all
 * views. The public duration field scales the timings, and startTime stores the wall-clock time at
 * which playback began.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.GLFrameAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.view.GlUtils;

public class PulseEffect2 extends BattleEffectView
{
    
    private GLTexture             sprite;
    private GLFrameAnimation      frames;
    private Rect                  bounds5;
	
    public  float                 duration;
    public  long                  startTime;
    
    public PulseEffect2(Context context, Rect bounds)
    {
        super(context, bounds);

        if (bounds != null)
        {
            // setBoundsRect takes the Rect at its original position before the rewrite below moves
            // it to the origin, (50,80,250,280) to (0,0,200,200), and the caller sees that change.
            setBoundsRect(bounds);
            // move the bounds to the origin
            int iw = bounds.width();
            int ih = bounds.height();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = bounds.left + iw;
			bounds.bottom = bounds.top + ih;            
            
            try
            {
                // setup background
                sprite = new GLTexture("btl_eff12_3_1.png");
                sprite.setBoundsRect(bounds);
                sprite.setIndex(4);
                addView2(sprite);
            }
            catch (Exception e)
            {
                GlUtils.throwRuntime("GLView", "GLView throw exception.");
            }
            
            // setup sprite
            bounds5 = bounds;
            frames = new GLFrameAnimation();
            frames.addFrameByName("btl_eff12_2_1.png");
            frames.addFrameByName("btl_eff12_2_2.png");
            frames.addFrameByName("btl_eff12_2_3.png");
            frames.addFrameByName("btl_eff12_2_4.png");
            frames.addFrameByName("btl_eff12_2_5.png");
            frames.addFrameByName("btl_eff12_2_6.png");
            frames.setBoundsRect(bounds5);
            addView2(frames);
            
            duration = 1.0f;
        }
    }
    
    public @Override void onFinished ()
    {
        AlphaAnimation2 alpha = new AlphaAnimation2(1.0f, 0.0f);
        // At duration 1 the fade waits 100 ms before starting.
        alpha.setStartOffset((long)((0.1f * duration) * 1000.0f));
        alpha.setDuration((long)(1000.0f + (1.0f * duration)));
        alpha.setFillAfter(true);
        sprite.setIndex(0);
        sprite.startAnimation(alpha);
        // The frame rate is 0.3 times duration, which is 0.3 at the default.
        frames.setFrameRate(0.3f * duration, false);
        startTime = System.currentTimeMillis();
    }
    
    @Override
    public void setPositionInt(int x, int y)
    {
        // Only delegates to the base class, so the override changes no behaviour.
        super.setPositionInt(x, y);
    }
    
    @Override
    public void release()
    {
        sprite = null;
        removeAllViews();
    }
}
