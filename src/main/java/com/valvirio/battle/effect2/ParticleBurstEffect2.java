/*
 * Draws a burst of four randomly sized and angled ray textures radiating from the centre of the
 * bounds over a full-size background texture. On onFinished it flashes them in and out while the
 * whole view turns by 40 degrees. The constructor places each ray so it pivots on the view centre,
 * and keeps the rays in a list that onFinished walks to attach their flash. All timings scale with
 * the public delay2 field, which nothing here assigns, so it holds the Java default 0 until set.
 * setClip and onFinished need the background created by a constructor call with non-null bounds.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLRotateAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import com.valvirio.animation.ResourceUtil;
import jp.co.bellatix.view.GlUtils;

public class ParticleBurstEffect2 extends BattleEffectView
{
    public float delay2;
    /**
     * Holds the four ray textures in creation order; release clears the list and sets it to null.
     */
    private ArrayList sprites;
    private GLTexture       background;
    
    public ParticleBurstEffect2(Context context, Rect bounds)
    {
        super(context, bounds);
        
        if (bounds != null)
        {
            setBoundsRect(bounds);
        
            sprites = new ArrayList();
            
            // setup
            Rect b = new Rect(0, 0, 0, 0);
            
            for (int i = 0; i < 4; ++i)
            {
                // randomInt() % 50 lies in -49..49, so r falls between 0.51 and 1.49 and sets the
                // ray length as a fraction of the view height.
                float r = Math.abs(ResourceUtil.randomInt() % 50 + 100) / 100.0f;
                // A rotation angle from 0 to 359 degrees.
                float a = Math.abs(ResourceUtil.randomInt() % 360);
                
                // Each ray is a thin Rect whose top-left sits at the view centre and whose width
                // is one fifth of its length: height 200 and r 1.2 give h 240, a 48x240 Rect.
                float h = r * (float)bounds.height();
                b.left =  (int)(bounds.width()  / 2);
                b.top  =  (int)(bounds.height() / 2);
                b.right = (int)(b.left + (h / 5.0f));
                b.bottom= (int)(b.top  + h);
                
                try
                {
                    GLTexture sprite = new GLTexture("btl_eff9_3_1.png");
                    sprite.setBoundsRect(b);
                
                    // rotate around the bottom center of the sprite
                    Point focus = new Point(b.width() / 2, b.height());
                    // Offsets the sprite by the focus so its bottom-centre meets the point the
                    // Rect started at; with centre (100,100) and a 48x240 ray the position is
                    // (76,-140).
                    sprite.setPositionXY(b.left - focus.x, b.top - focus.y);
                    sprite.rotateAt(a, focus.x, focus.y);
                    addView2(sprite);
                    
                    // add to array
                    sprites.add(sprite);
                }
                catch (Exception e)
                {
                    GlUtils.throwRuntime("GLView", "GLView throw exception.");
                }
            }
            
            // setup background
            b.left = 0;
            // The same Rect b used for every ray is rewritten here to cover the whole view for the
            // background.
            b.top = 0;
            b.right = bounds.width();
            b.bottom = bounds.height();
            try
            {
                background = new GLTexture("btl_eff9_4_1.png");
                background.setBoundsRect(b);
                
                addView2(background);
            }
            catch (Exception e)
            {
                GlUtils.throwRuntime("GLView", "GLView throw exception.");
            }
        }
    }
    

    @Override
    public void onFinished ()
    {
        // set background
        {
            AnimationSet2 set = new AnimationSet2();
            Rect bounds = background.getBoundsRect();
            
            AlphaAnimation2 alpha = new AlphaAnimation2(0.0f, 1.0f);
            alpha.setDuration((long)(300.0f * delay2));
            // One reversed repeat makes this fade in and then back out. With delay2 at 1 that is
            // 300 ms each way, matching the 600 ms scale.
            alpha.setRepeatCount(1.0f);
            alpha.setRepeatMode(Animation.REVERSE);
            set.addAnimation(alpha);
            
            GLScaleAnimation scale = new GLScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, bounds.width() / 2, bounds.height() / 2);
            scale.setDuration((long)(600.0f * delay2)); 
            set.addAnimation(scale);
            
            set.setFillAfter(true);
            background.startAnimation(set);
        }

        // set particles.
        {
            // One alpha instance is shared by all four rays. Each ray fades in over 300 ms times
            // delay2 with an accelerating curve, then fades back out through the reversed repeat.
            AlphaAnimation2 alpha = new  AlphaAnimation2(0.0f, 1.0f);
            alpha.setDuration((long)(300.0f * delay2));
            alpha.setRepeatCount(1.0f);
            alpha.setRepeatMode(Animation.REVERSE);
            alpha.setInterpolator(new AccelerateInterpolator());
            
            Iterator it = sprites.iterator();
            while(it.hasNext())
            {
                GLTexture texture = (GLTexture)it.next();
                if (texture == null)
                {
                    continue;
                }
                
                AnimationSet2 set = new AnimationSet2();
                // Each ray's set combines whatever animation the texture already holds with the
                // shared flash.
                set.addAnimation(texture.getAnimation());
                set.addAnimation(alpha);
                set.setFillAfter(true);
                texture.startAnimation(set);
                
            }
        }

        // set itself
        {
            // randomInt() % 360 can be negative, so the start angle is -359..359. The view then
            // turns 40 degrees in a direction picked by parity: a = 100 with an odd draw rotates
            // from 100 to 60.
            float a = ResourceUtil.randomInt() % 360;
            int aa = (ResourceUtil.randomInt() % 2 != 0) ? -(40) : 40;
            GLRotateAnimation rotate = new GLRotateAnimation(a, a + aa, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration((long)(600.0f * delay2));
            rotate.setInterpolator(new AccelerateDecelerateInterpolator());
            rotate.setFillAfter(true);
            startAnimation(rotate);
        }
    }

    /**
     * Forwards the size and point to the background's scaleAround, so it needs the background
     * built by the constructor.
     */
    public void setClip(final float width, final float height, final float x, final float y)
    {
        background.scaleAround(width, height, x, y);
    }
    
    @Override
    public void release()
    {
        // remove myself
        removeAllViews();

        // remove background
        if (background != null)
        {
            background = null;
        }

        // remove sprites
        if (sprites != null)
        {
            sprites.clear();
            sprites = null;
        }
    }
}
