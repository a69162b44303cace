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
        // Caps charIndex so substring cannot go past the end. A negative index, as
        // isReadyToAdvance sets, would make substring throw.
        if(task.outer.charIndex >= task.outer.pending.length())
        {
            task.outer.charIndex = task.outer.pending.length();
        }
        tmpStr = task.outer.pending.substring(0, task.outer.charIndex);
        task.outer.messageLabel.setText(tmpStr);
    }

}
