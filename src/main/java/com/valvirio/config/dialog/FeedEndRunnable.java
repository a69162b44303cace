/*
 * Runs on the feed view's handler thread and passes the view to its delegate, if one is still set.
 */
package com.valvirio.config.dialog;

class FeedEndRunnable implements Runnable
{
    final FeedEndTask task;
    
    FeedEndRunnable(final FeedEndTask task)
    {
        super();
        this.task = task;
    }

    @Override
    public void run() 
    {  
        if(task.outer.delegate != null)
        {
            task.outer.delegate.onMessageFeedUpdate(task.outer);
        }
    }

}
