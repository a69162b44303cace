package com.valvirio.config.dialog;

class FeedTextRunnable implements Runnable
{
    final FeedTickTask task;
    
    FeedTextRunnable(final FeedTickTask task)
    {
        super();
        this.task = task;
    }

    @Override
    public void run() 
    {
        // Runs on the UI thread after a tick and does nothing if the view was cleared or released.
        if(task.outer.pending == null || task.outer.messageLabel == null)
            return;
        
        String tmpStr;
        // Caps a copy of charIndex so substring cannot go past the end; the tick task's count
        // goes on past it and ends the feed.
        int index = task.outer.charIndex;
        if(index >= task.outer.pending.length())
        {
            index = task.outer.pending.length();
        }
        tmpStr = task.outer.pending.substring(0, index);
        task.outer.messageLabel.setText(tmpStr);
    }

}
