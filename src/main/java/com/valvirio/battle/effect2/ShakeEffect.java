/*
 * Shows one full-size texture and on onFinished spins the whole view a full turn while the texture
 * moves and shrinks from twice its size to nothing. The rotation is set on the view itself, and
 * the translate and scale go in a set on the texture. All of them last 500 ms times the public
 * delay3 field, which nothing here assigns, so it holds the Java default 0 until set. bounds7
 * keeps the caller's Rect, and both it and sprite must be non-null when onFinished runs.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLRotateAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TranslateSprite;
import com.valvirio.animation.ResourceUtil;
import jp.co.bellatix.view.GlUtils;

public class ShakeEffect extends BattleEffectView
{
    public float                  delay3;
    private Rect                  bounds7;
    private GLTexture             sprite;

    public ShakeEffect(Context context, Rect bounds)
    {
        super(context, bounds);

        bounds7 = bounds;
        if (bounds7 != null)
        {
            setBoundsRect(bounds7);

            // setup sprite
            Rect b = new Rect(0, 0, bounds7.width(), bounds7.height());
            try
            {
                sprite = new GLTexture("btl_eff9_5_1.png");
                sprite.setBoundsRect(b);
                addView2(sprite);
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
        AnimationSet2 set = new AnimationSet2();
        
        Rect bounds = sprite.getBoundsRect();
        // Built from the caller's bounds height and the texture's top; the texture's Rect starts
        // at top 0, so the last argument is 0 unless that Rect changes.
        TranslateSprite translate = new TranslateSprite(0.0f, 0.0f, -bounds7.height() + 0, -bounds.top);
        translate.setDuration((long)(500.0f * delay3));
        translate.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(translate);
        
        // A random angle from 0 to 359. The turn runs from r - 360 to r, so r = 90 rotates from
        // -270 to 90 and ends at a random heading.
        float r = Math.abs(ResourceUtil.randomInt() % 360);
        GLRotateAnimation rotate = new GLRotateAnimation(-360.0f + r, r, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration((long)((500.0f * delay3)));
        rotate.setFillAfter(true);
        startAnimation(rotate);
        
        // Scales about the texture's centre from 2x down to 0, and with fill-after the texture
        // stays invisible at the end.
        GLScaleAnimation scale = new GLScaleAnimation(2.0f, 0.0f, 2.0f, 0.0f, bounds.width() / 2, bounds.height() / 2);
        scale.setDuration((long)(500.0f * delay3));
        set.addAnimation(scale);

        set.setFillAfter(true);

        sprite.startAnimation(set);
    }
    
    @Override
    public void release()
    {
        removeAllViews();

        if (sprite != null)
        {
            sprite = null;
        }
        // Drops the reference to the caller's Rect.
        bounds7 = null;
    }
}
