/*
 * One step of the character feed, run on a timer thread. While charIndex has not passed the text
 * length, it moves on one character and posts a FeedTextRunnable to the view's handler to show the
 * new prefix. It then swaps in a fresh Timer that runs the next tick after delayMs. Once the count
 * is past the end, and only if feedState is still below 2, it enters state 2 and schedules
 * FeedEndTask 2000 ms later.
 */
package com.valvirio.config.dialog;

import java.util.Timer;
import java.util.TimerTask;

class FeedTickTask extends TimerTask
{
    final MessageFeedView outer;

    FeedTickTask(final MessageFeedView outer)
    {
        super();
        this.outer = outer;
    }

    @Override
    public void run() 
    {   
        if(outer.pending != null && outer.charIndex <= outer.pending.length())
        {
            outer.feedState = 1;/* kMessageFeedStep_StartFeeding */
            outer.charIndex = outer.charIndex + 1;
            outer.handler.post(new FeedTextRunnable(this));
            if(outer.timer != null)
            {
                outer.timer.cancel();
                outer.timer = null;
            }
            
            outer.timer = new Timer();
            outer.timer.schedule(new FeedTickTask(outer), outer.delayMs);
        }
        else if(outer.feedState < 2 /* kMessageFeedStep_Wait */)
        {
            if(outer.timer != null)
            {
                outer.timer.cancel();
                outer.timer = null;
            }
            
            outer.feedState = 2; /* kMessageFeedStep_Wait */
            outer.timer = new Timer();
            outer.timer.schedule(new FeedEndTask(outer), 2000);
        }
    }

}
