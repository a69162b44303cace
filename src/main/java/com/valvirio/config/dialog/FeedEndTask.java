/*
 * Runs on a timer thread once the feed's wait is over: sets feedState to 3, posts the delegate
 * call to the view's handler, then cancels and clears the view's timer.
 */
package com.valvirio.config.dialog;

import java.util.TimerTask;

class FeedEndTask extends TimerTask
{
    final MessageFeedView outer;

    FeedEndTask(final MessageFeedView outer)
    {
        super();
        this.outer = outer;
    }

    @Override
    public void run() 
    {   
        outer.feedState = 3;/* kMessageFeedStep_End */
        outer.handler.post(new FeedEndRunnable(this));
        if(outer.timer != null)
        {
            outer.timer.cancel();
            outer.timer.purge();
            outer.timer = null;
        }
    }

}
