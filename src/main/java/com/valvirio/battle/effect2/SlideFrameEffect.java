/*
 * Plays an eight-frame animation over a full-size background texture, both on one origin-based
 * Rect built from the bounds. onFinished shrinks the frames from 4x to full size while sliding
 * them by a random horizontal amount, and starts their playback. Later it fades the background
 * while scaling it eightfold. The public duration field, 1.0 by default, scales all timings, and
 * onFinished needs both layers from a constructor call with non-null bounds.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLFrameAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TranslateSprite;
import com.valvirio.animation.ResourceUtil;
import jp.co.bellatix.view.GlUtils;

public class SlideFrameEffect extends BattleEffectView
{
    private GLTexture             background;
    private GLFrameAnimation      frames;
	public  float                 duration;
    
    public SlideFrameEffect(Context context, Rect bounds)
    {
        super(context, bounds);

        if (bounds != null)
        {
            setBoundsRect(bounds);
            
			Rect b = new Rect(0, 0, bounds.width(), bounds.height());
            
			try
			{
                // setup background
			    background = new GLTexture("btl_eff6_3_1.png");
                background.setBoundsRect(b);
                addView2(background);
			}
			catch (Exception e)
			{
				GlUtils.throwRuntime("GLView", "GLView throw exception.");
			}
			
			// setup sprite
			frames = new GLFrameAnimation();
			frames.addFrameByName("btl_eff6_2_5.png");
			frames.addFrameByName("btl_eff6_2_6.png");
			frames.addFrameByName("btl_eff6_2_7.png");
			frames.addFrameByName("btl_eff6_2_8.png");
			frames.addFrameByName("btl_eff6_1_2.png");
			frames.addFrameByName("btl_eff6_1_4.png");
			frames.addFrameByName("btl_eff6_1_6.png");
			frames.addFrameByName("btl_eff6_1_8.png");
			frames.setBoundsRect(b);
			addView2(frames);
			duration = 1.0f;
        }
    }

	@Override
    public void onFinished ()
    {
        // Assigned in the background block and reused as the pivot source for the frames' scale,
        // so the background block must run first.
        Rect bounds;
        
		// set background
		{
		    AnimationSet2 set = new AnimationSet2();
            bounds = background.getBoundsRect();
            
		    AlphaAnimation2 alpha = new AlphaAnimation2(1.0f, 0.0f);
		    // With duration 1 the fade waits 600 ms and then lasts 1000 ms.
		    alpha.setStartOffset((long)(duration * 0.6f * 1000.0f));
            alpha.setDuration((long)(duration * 1000.0f));
            alpha.setFillAfter(true);
		    set.addAnimation(alpha);
		    
		    GLScaleAnimation scale = new GLScaleAnimation(1.0f, 8.0f, 1.0f, 8.0f, 
		                        bounds.width() / 2, bounds.height() / 2);
		    // With duration 1.0 the scale starts at 600 ms and lasts 1000 ms.
		    scale.setStartOffset((long)(duration * 0.6f * 1000.0f));
		    scale.setDuration((long)(duration * 1000.0f));
		    scale.setFillAfter(true);
		    set.addAnimation(scale);

		    background.startAnimation(set);
		}

		// set sprites
		{
		    AnimationSet2 set = new AnimationSet2();
		    
		    GLScaleAnimation scale = new GLScaleAnimation(4.0f, 1.0f, 4.0f, 1.0f, 
		            bounds.width() / 2, bounds.height() / 2);
            scale.setDuration((long)(300.0f*duration));
            scale.setFillAfter(true);
            set.addAnimation(scale);
            
            TranslateSprite translate = new TranslateSprite(0.0f, 0.0f, 
                    0 - (-ResourceUtil.randomInt()) % bounds.width(), 0);
            translate.setDuration((long)(300.0f * duration));
            translate.setFillAfter(true);
            set.addAnimation(translate);
            
            frames.startAnimation(set);
            // The frame rate is 0.6 times duration, which is 0.6 at the default.
            frames.setFrameRate(duration * 0.6f, false);
		}
    }

    @Override
    public void release()
    {
        background = null;
        frames     = null;
        removeAllViews();
    }
}
