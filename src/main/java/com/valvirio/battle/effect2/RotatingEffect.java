/*
 * Animates a single texture that starts invisible. onFinished fades it in while shrinking it to
 * 0.2, moves the whole view toward a point derived from pivot and the bounds centre, then grows
 * the texture back and fades it out. The texture steps are queued on an AnimationPool at offsets 0
 * and 300 ms times duration. The view's move is started directly, with a start time set 200 ms
 * times duration before now. duration is static, so every instance shares one value; nothing here
 * assigns it, so it holds the Java default 0 until set. pivot must be set before onFinished, which
 * dereferences it.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationPool;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

public class RotatingEffect extends BattleEffectView
{
    public  static float    			duration;
    public  Point           			pivot;
    private GLTexture       			sprite;
    
    public RotatingEffect(Context context, Rect bounds)
    {
        super(context, bounds);
        
        if (bounds != null)
        {
            setBoundsRect(bounds);
        
            // setup background
            try
            {
                sprite = new GLTexture("btl_eff24_1.png");
                // The texture fills the view from its top-left, and alpha 0 keeps it hidden until
                // onFinished sets it to 1.
                sprite.setViewRect(0, 0, bounds.width(), bounds.height());
                sprite.setAlpha(0);
                addView2(sprite);
        		
            }
            catch (Exception e)
            {
                // A load failure is passed to GlUtils.logError and sprite stays null.
                GlUtils.logError(getClass().getSimpleName(), e);
            }
        }
    }

    @Override
    public void onFinished ()
    {
        Rect bounds = getBoundsRect();
	    Rect bounds2 = sprite.getBoundsRect();
	    
	    AnimationPool pool = new AnimationPool(sprite);
	    
	    // 0
        {
    	    // [alpha, scale]
    	    AnimationSet2 set1 = new AnimationSet2();
    	    
    	    // [alpha]: 0 -> 1
            AlphaAnimation2 alpha = new AlphaAnimation2(0.0f, 1.0f);
            alpha.setDuration((long)(200.0f * duration));
            set1.addAnimation(alpha);
            
            // [scale]: 1.0 -> 0.2
            GLScaleAnimation scale = new GLScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, 
                    bounds2.width() / 2, bounds2.height() / 2);
            scale.setDuration((long)(duration + 200.0f));
            set1.addAnimation(scale);
            
            set1.setFillAfter(true);
            pool.addItem(set1, 0);
        }
        
        // 1
        {
            AnimationSet2 set2 = new AnimationSet2();
            
            // [translate]
    	    TranslateSprite trans1 = new TranslateSprite(0, 0.0f, 0.0f, bounds.height() / 2);
    	    trans1.setDuration((long)(150.0f + duration));
    	    trans1.setRepeatCount(0.0f);
    	    trans1.setRepeatMode(Animation.REVERSE);
    	    trans1.setInterpolator(new DecelerateInterpolator());
    	    set2.addAnimation(trans1);
    	    
    	    // This is integer math, and the target is pivot times the bounds centre: bounds
    	    // (100,200,300,400) with pivot (1,1) end at (200,300), and pivot (0,0) leaves the view
    	    // in place.
    	    TranslateSprite trans2 = new TranslateSprite(0.0f, pivot.x * (bounds.left + bounds.width() / 2), 
    	            0.0f, pivot.y * (bounds.top + bounds.height() / 2));
    	    trans2.setDuration((long)(300.0f * duration));
    	    trans2.setInterpolator(new DecelerateInterpolator());
    	    set2.addAnimation(trans2);
    	    
    	    set2.setFillAfter(true);
    	    // Starts the view's own move with a start time 200 ms times duration before the
    	    // current time, rather than queuing it on the pool.
    	    startAnimation(set2, System.currentTimeMillis() - (long)(200.0f * duration));
        }
        
        // 2
        {
	        // [scale, alpha]
	        AnimationSet2 set3 = new AnimationSet2();
	        
	        // [scale]: 0.2 -> 1.0
	        GLScaleAnimation scale2 = new GLScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, 
	                bounds2.width() / 2, bounds2.height() / 2);
	        // Grows the texture back from 0.2 to full size about its centre, reversing the first
	        // set's shrink, while alpha2 fades it out on the same accelerating curve.
	        scale2.setDuration((long)(300.0f * duration));
	        scale2.setInterpolator(new AccelerateInterpolator());
	        set3.addAnimation(scale2);
	        
	        // [alpha]: 1 -> 0
	        AlphaAnimation2 alpha2 = new AlphaAnimation2(1.0f, 0.0f);
	        alpha2.setDuration((long)(300.0f * duration));
	        alpha2.setInterpolator(new AccelerateInterpolator());
	        set3.addAnimation(alpha2);
	        
	        set3.setFillAfter(true);
	        // The closing scale-and-fade is queued at 300 ms times duration.
	        pool.addItem(set3, (long)(300.0f * duration));
        }
        
        
        // start animation
        pool.startFirst();
	    
        // set alpha
        sprite.setAlpha(1);
    }
    
    
    @Override
    public void release()
    {
        if (sprite != null)
        {
            sprite = null;
        }
        removeAllViews();
    }
}
