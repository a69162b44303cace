/*
 * Stacks a glow texture, inset within the bounds, with an eight-frame animation that covers the
 * whole bounds. Both children are created in the constructor, and only when it gets a non-null
 * rectangle. When onFinished is called, it fades the glow out after a short delay, restarts the
 * frame playback at a rate scaled by the public scale field, and records when this began.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.GLFrameAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.view.GlUtils;

public class GlowEffect2 extends BattleEffectView
{

    private GLTexture glow;
    private GLFrameAnimation frames;
    private Rect bounds8;
    public float scale;
    public long startTime;

    public GlowEffect2(Context context, Rect boundsrect)
    {
        super(context, boundsrect);
        if(boundsrect != null)
        {
            setBoundsRect(boundsrect);
            Rect rect = new Rect();
            try
            {
                glow = new GLTexture("btl_eff11_2_1.png");
                // The left and top insets are 10% of the bounds, and the size is 80%, so the glow
                // sits centred. For example, a width of 300 gives left 30 and right 30 + 240 =
                // 270.
                rect.left = (int)(0.19999999F * (float)boundsrect.width() / 2.0F);
                rect.top = (int)(0.19999999F * (float)boundsrect.height() / 2.0F);
                rect.right = (int)(rect.left + (float)boundsrect.width() * 0.8F);
                rect.bottom = (int)(rect.top + (float)boundsrect.height() * 0.8F);
                glow.setIndex(4);
                glow.setBoundsRect(rect);
                addView2(glow);
            }
            catch(Exception exception)
            {
                // Any failure while loading or placing the glow is reported through
                // GlUtils.throwRuntime.
                GlUtils.throwRuntime("GLView", "GLView throw exception.");
            }
            // The same Rect instance that was handed to the glow is overwritten here and becomes
            // the full-size bounds at the origin.
            rect.left = 0;
            rect.top = 0;
            rect.right = boundsrect.width();
            rect.bottom = boundsrect.height();
            bounds8 = rect;
            frames = new GLFrameAnimation();
            frames.addFrameByName("btl_eff11_1_1.png");
            frames.addFrameByName("btl_eff11_1_2.png");
            frames.addFrameByName("btl_eff11_1_3.png");
            frames.addFrameByName("btl_eff11_1_4.png");
            frames.addFrameByName("btl_eff11_1_5.png");
            frames.addFrameByName("btl_eff11_1_6.png");
            frames.addFrameByName("btl_eff11_1_7.png");
            frames.addFrameByName("btl_eff11_1_8.png");
            frames.setBoundsRect(bounds8);
            frames.setIndex(4);
            addView2(frames);
            scale = 1.0F;
        }
    }

    @Override
    public void onFinished()
    {
        AlphaAnimation2 alphaanimation2 = new AlphaAnimation2(1.0F, 0.0F);
        // The delay is 0.1 s times scale, so 100 ms at the default scale of 1.
        alphaanimation2.setStartOffset((long)(0.1F * scale * 1000F));
        // The duration is scale - 1 added to 1000 ms, so it is 1000 ms at scale 1 and 1001 ms at
        // scale 2.
        alphaanimation2.setDuration((long)((scale - 1.0F) + 1000F));
        alphaanimation2.setFillAfter(true);
        // The glow is reset to full alpha before the fade starts, so it begins fully visible each
        // time.
        glow.setAlpha(1.0F);
        glow.setIndex(0);
        glow.startAnimation(alphaanimation2);
        frames.setIndex(0);
        frames.setFrameRate(0.4F * scale, false);
        // This is wall-clock milliseconds at the moment playback restarts.
        startTime = System.currentTimeMillis();
    }

    @Override
    public Rect getBoundsRect()
    {
        return super.getBoundsRect();
    }

    @Override
    public void setPositionInt(int i, int j)
    {
        super.setPositionInt(i, j);
    }

    @Override
    public void release()
    {
        glow = null;
        removeAllViews();
    }

    /**
     * Gives the centre of whatever getBoundsRect currently returns.
     */
    public Point getCenter()
    {
        Rect rect = getBoundsRect();
        return new Point(rect.centerX(), rect.centerY());
    }
}
