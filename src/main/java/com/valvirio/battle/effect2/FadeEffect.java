/*
 * Builds a layered battle effect from one still texture and a six-frame animation, both sized to
 * the given bounds. onFinished then fades the still out while the frames play. The constructor
 * creates both layers only when bounds is non-null, and onFinished dereferences them, so
 * onFinished needs a non-null bounds at construction and must run before release, which clears the
 * still. The public duration field, 1.0 by default, scales every timing, and startTime records the
 * wall-clock time at which playback began.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.GLFrameAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.view.GlUtils;

public class FadeEffect extends BattleEffectView
{
    private GLTexture             sprite;
    private GLFrameAnimation      frames;
    private Rect                  bounds6;
	
    public  float                 duration;
	public  long                  startTime;
    
    public FadeEffect(Context context, Rect bounds)
    {
        super(context, bounds);

        if (bounds != null)
        {
            // The view's own bounds are set from the caller's Rect before the lines below rewrite
            // that same Rect to the origin, so the caller sees the change: (50,80,250,280) becomes
            // (0,0,200,200).
            setBoundsRect(bounds);

            // move the bounds to the origin
            int iw = bounds.width();
            int ih = bounds.height();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = bounds.left + iw;
			bounds.bottom = bounds.top + ih;            
            
			// setup background
            try
            {
                sprite = new GLTexture("btl_eff1_2.png");
                sprite.setIndex(4);
                sprite.setBoundsRect(bounds);
                addView2(sprite);
            }
            catch (Exception e)
            {
				GlUtils.throwRuntime("GLView", "GLView throw exception.");

            }
            
            // setup sprite
            bounds6 = bounds;
            frames = new GLFrameAnimation();
            frames.addFrameByName("btl_eff12_1_1.png");
            frames.addFrameByName("btl_eff12_1_2.png");
            frames.addFrameByName("btl_eff12_1_3.png");
            frames.addFrameByName("btl_eff12_1_4.png");
            frames.addFrameByName("btl_eff12_1_5.png");
            frames.addFrameByName("btl_eff12_1_6.png");
            // The still and the frames are given the same origin-based Rect object, the one the
            // caller passed in.
            frames.setBoundsRect(bounds6);
            addView2(frames);
            duration = 1.0f;            
        }
    }

    @Override
    public void onFinished ()
    {
        sprite.setAlpha(1.0f);
        AlphaAnimation2 alpha  = new AlphaAnimation2(1.0f, 0.0f);
        // With duration 1 the fade waits 100 ms and then lasts 1000 ms, and fill-after keeps the
        // still transparent once it ends.
        alpha.setStartOffset( (long)(0.1f * duration * 1000.0f) );
        alpha.setDuration((long)(1.0f * duration * 1000.0f));
        alpha.setFillAfter(true);
        sprite.startAnimation(alpha);
        sprite.setIndex(0);
        frames.setFrameRate(0.3f * duration, false);
        
        startTime = System.currentTimeMillis();
    }
    
    @Override
    public void release()
    {
        sprite = null;
        removeAllViews();
    }

}
