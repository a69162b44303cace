/*
 * Builds a smoke sprite out of eight frame images, gives it a random size, places it at the
 * horizontal centre of the top edge, and holds it at a fixed random tilt. Setup happens only when
 * the rectangle is non-null. onFinished starts playback at a rate scaled by the public scale
 * field, and release drops the sprite.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import com.valvirio.animation.ResourceUtil;

import jp.co.bellatix.gl.GLFrameAnimation;
import jp.co.bellatix.gl.GLRotateAnimation;

public class SmokeEffect extends BattleEffectView
{

    private GLFrameAnimation frames;
    public float scale;

    public SmokeEffect(Context context, Rect boundsrect)
    {
        super(context, boundsrect);
        if(boundsrect != null)
        {
            setBoundsRect(boundsrect);
            float f = boundsrect.width();
            float f1 = boundsrect.height();
            // Math.abs of 50 plus a remainder in -99..99 lies in 0..149, so f2 is between 0 and
            // 1.49. For example, a remainder of -80 gives 30, which is 0.3. A remainder of -50
            // gives a zero-sized sprite.
            float f2 = Math.abs(50 + ResourceUtil.randomInt() % 100) / 100F;
            // This is a random whole value from 0 to 359. It is used as both the start and end of
            // the rotation, so the tilt does not change.
            float f3 = Math.abs(ResourceUtil.randomInt() % 360);
            // The width is one eighth of the height. With a height of 200 and f2 of 0.3, that
            // gives 7 by 60.
            Rect rect = new Rect(0, 0, (int)((f1 / 8F) * f2), (int)(f1 * f2));
            frames = new GLFrameAnimation();
            frames.addFrameByName("btl_eff4_1_1.png");
            frames.addFrameByName("btl_eff4_1_2.png");
            frames.addFrameByName("btl_eff4_1_3.png");
            frames.addFrameByName("btl_eff4_1_4.png");
            frames.addFrameByName("btl_eff4_1_5.png");
            frames.addFrameByName("btl_eff4_1_6.png");
            frames.addFrameByName("btl_eff4_1_7.png");
            frames.addFrameByName("btl_eff4_1_8.png");
            frames.setBoundsRect(rect);
            frames.setPositionInt((int)(f / 2.0F), 0);
            // Fixed random tilt around the bottom centre of the frame
            GLRotateAnimation glrotateanimation = new GLRotateAnimation(f3, f3, rect.width() / 2, rect.height());
            glrotateanimation.setFillAfter(true);
            frames.startAnimation(glrotateanimation);
            addView2(frames);
            scale = 1.0F;
        }
    }

    @Override
    public void onFinished()
    {
        // At the default scale of 1 the rate argument is 0.4.
        frames.setFrameRate(0.4F * scale, false);
    }

    @Override
    public void release()
    {
        // Only the reference is dropped here. The child views are detached by removeAllViews.
        frames = null;
        removeAllViews();
    }
}
