/*
 * TimerTask that calls its layer's onFinished on the Timer's background thread when the delay
 * ends.
 */
package com.valvirio.effect.timed;

import java.util.TimerTask;

class TimeoutTask extends TimerTask
{

    TimeoutTask(TimedEffectLayer timedeffectlayer)
    {
        owner = timedeffectlayer;
    }

    @Override
    public void run()
    {
        owner.onFinished();
    }

    final TimedEffectLayer owner;
}
