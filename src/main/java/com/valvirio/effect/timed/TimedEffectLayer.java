/*
 * Base for GL effect layers that run as timed steps. A subclass calls scheduleTimeout, which
 * queues a TimeoutTask on this layer's own Timer, and the task calls onFinished on that timer's
 * single thread, so steps run one at a time. getBgmName hands message to listener, and release
 * cancels the timer before freeing the texture.
 */
package com.valvirio.effect.timed;

import android.graphics.Color;
import android.graphics.Rect;

import com.valvirio.effect.overlay.CompletionListener;

import java.util.Timer;

import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.view.GlUtils;

public abstract class TimedEffectLayer extends GLTexture
{

    public TimedEffectLayer(Rect rect, String s, CompletionListener completionlistener)
    {
        super(GlUtils.createSinglePixelBitmap(Color.argb(0, 0, 0, 0)));
        timer = new Timer();
        setAlpha(1.0F);
        setBoundsRect(rect);
        listener = completionlistener;
        message = s;
    }

    protected abstract void onFinished();

    protected void scheduleTimeout(long l)
    {
        timer.schedule(new TimeoutTask(this), l);
    }

    @Override
    public void release()
    {
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        super.release();
    }

    protected void getBgmName()
    {
        if(listener != null)
            listener.onComplete(message);
    }

    private Timer timer;
    protected CompletionListener listener;
    protected String message;
}
