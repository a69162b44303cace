/*
 * Builds a burst sprite out of eight frame images inside the given rectangle, with its size set by
 * a random factor chosen once in the constructor. Setup happens only when the rectangle is
 * non-null, and both onFinished and release then use the frames object built there. onFinished
 * starts playback at a rate tied to the public scale field.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import com.valvirio.animation.ResourceUtil;

import jp.co.bellatix.gl.GLFrameAnimation;

public class BurstEffect3 extends BattleEffectView
{

    private GLFrameAnimation frames;
    public float scale;

    public BurstEffect3(Context context, Rect boundsrect)
    {
        super(context, boundsrect);
        if(boundsrect != null)
        {
            setBoundsRect(boundsrect);
            float f = boundsrect.width();
            float f1 = boundsrect.height();
            // randomInt() % 100 keeps the sign of its operand and lies in -99..99, so f2 lies in
            // 4.51..6.49. For example, a remainder of 30 gives 80 / 100 + 5 = 5.8.
            float f2 = Math.abs((float)(50 + ResourceUtil.randomInt() % 100) / 100F + 5F);
            // The sprite is one eighth as wide as it is tall. With a height of 200 and f2 of 5.8,
            // it is 145 by 1160.
            Rect rect = new Rect(0, 0, (int)((f1 / 8F) * f2), (int)(f1 * f2));
            frames = new GLFrameAnimation();
            frames.addFrameByName("btl_eff4_3_1.png");
            frames.addFrameByName("btl_eff4_3_2.png");
            frames.addFrameByName("btl_eff4_3_3.png");
            frames.addFrameByName("btl_eff4_3_4.png");
            frames.addFrameByName("btl_eff4_3_5.png");
            frames.addFrameByName("btl_eff4_3_6.png");
            frames.addFrameByName("btl_eff4_3_7.png");
            frames.addFrameByName("btl_eff4_3_8.png");
            frames.setBoundsRect(rect);
            frames.setPositionInt((int)(f / 2.0F), (int)(f1 / 2.0F));
            frames.rotateAround(0.0F, rect.width() / 2, rect.height() / 2);
            frames.setPositionXY(0.0F, -f1 * 0.85F * f2);
            addView2(frames);
            scale = 1.0F;
        }
    }

    @Override
    public void onFinished()
    {
        // frames is set only by a constructor that received a non-null rectangle.
        frames.setFrameRate(0.4F * scale, false);
    }

    @Override
    public void release()
    {
        frames = null;
        removeAllViews();
    }
}
