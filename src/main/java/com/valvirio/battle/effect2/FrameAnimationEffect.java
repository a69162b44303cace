/*
 * Plays a twelve-frame animation over a full-size background texture. onFinished grows the frames
 * from one fifth to full size around their centre and starts frame playback, while the background
 * later fades out and scales eightfold. Both layers share one origin-based Rect built from the
 * bounds and exist only when the constructor got non-null bounds, which onFinished requires. The
 * public duration field, 1.0 by default, scales the timings, and the view index moves from 4 at
 * construction to 0 once onFinished runs.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLFrameAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.view.GlUtils;

public class FrameAnimationEffect extends BattleEffectView
{
    private GLTexture             background;
    public GLFrameAnimation       frames;
    public float                  duration;
    
    public FrameAnimationEffect(Context context, Rect bounds)
    {
        super(context, bounds);
        
        if (bounds != null)
        {
            setIndex(4);
            setBoundsRect(bounds);
            // A new Rect at the origin with the same size, so the caller's Rect is not modified.
            Rect b = new Rect(0, 0, bounds.width(), bounds.height());
            
            try
            {
                background = new GLTexture("btl_eff6_3_1.png");
                background.setBoundsRect(b);
                addView2(background);
                
            }
            catch (Exception e)
            {
                GlUtils.throwRuntime("GLView", "GLView throw exception.");
            }
            
            
            // create frames animation
            frames = new GLFrameAnimation();
            frames.addFrameByName("btl_eff6_2_5.png");
            frames.addFrameByName("btl_eff6_2_6.png");
            frames.addFrameByName("btl_eff6_2_7.png");
            frames.addFrameByName("btl_eff6_2_8.png");
            frames.addFrameByName("btl_eff6_1_1.png");
            frames.addFrameByName("btl_eff6_1_2.png");
            frames.addFrameByName("btl_eff6_1_3.png");
            frames.addFrameByName("btl_eff6_1_4.png");
            frames.addFrameByName("btl_eff6_1_5.png");
            frames.addFrameByName("btl_eff6_1_6.png");
            frames.addFrameByName("btl_eff6_1_7.png");
            frames.addFrameByName("btl_eff6_1_8.png");
            frames.setBoundsRect(b);
            addView2(frames);
            
            duration = 1.0f;
        }
    }

    @Override
    public void onFinished ()
    {
        // set background
        {
            AnimationSet2 set = new AnimationSet2();
            Rect bounds = background.getBoundsRect();
            
            AlphaAnimation2 alpha = new AlphaAnimation2(1.0f, 0.0f);
            // The background holds for duration minus 0.3 seconds, 700 ms at duration 1, then
            // fades over 1000 ms; a duration under 0.3 gives a negative offset.
            alpha.setStartOffset((long)((duration - 0.3f) * 1000.0f));
            alpha.setDuration((long)(duration * 1000.0f));
            alpha.setFillAfter(true);
            set.addAnimation(alpha);

            // Scales from 1x to 8x about the background's centre, (100,100) for a 200x200 Rect,
            // over the same window as the fade.
            GLScaleAnimation scale = new GLScaleAnimation(1.0f, 8.0f, 1.0f, 8.0f, 
                                bounds.width() / 2, bounds.height() / 2);
            scale.setStartOffset((long)((duration - 0.3f) * 1000.0f));
            scale.setDuration((long)(duration * 1000.0f));
            
            set.addAnimation(scale);
            background.startAnimation(set);
        }
        
        // set frames
        {
            // s1
            Rect bounds = frames.getBoundsRect();
            // The frames start at 0.2x and grow to full size about their centre, and fill-after
            // keeps the final size.
            GLScaleAnimation scale = new GLScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, 
                    bounds.width() / 2, bounds.height() / 2);
            scale.setDuration((long)(400.0f + duration));
            scale.setFillAfter(true);
            frames.startAnimation(scale);
            
            // s2
            frames.setFrameRate(0.6f * duration, false);
            setIndex(0);
        }
        

    }
    
    @Override
    public void release()
    {
        // Both fields are cleared before the views are removed, so onFinished after release would
        // find them null.
        background = null;
        frames     = null;
        removeAllViews();
    }
}
