/*
 * Runs queued sound tasks. Each pass steps them and pauses 100 ms while any remain. When none are
 * active, the thread waits on this object until wakeUp or requestStop notifies it.
 */
package jp.co.bellatix.Sound;

class SoundUpdateThread extends Thread {
    final SoundPlayer player;
    boolean stopped;
    boolean waiting;
    
    SoundUpdateThread(SoundPlayer soundPlayer) {
        stopped = false;
        waiting = false;
        player = soundPlayer;
    }
    
    synchronized void wakeUp() {
        // Notifies only while the thread is in wait(); during a pass or a sleep the call has no
        // effect.
        if(getState() == State.WAITING) {
            notify();
        }
    }
    
    synchronized void requestStop() {
        stopped = true;
        notify();
    }
    
    @Override
    public void run() {
        do {
            // The thread exits only here, once per pass, so the current pass finishes
            // before the thread exits.
            if(stopped)
                break;
            
            player.processPending();
            if(player.activeTasks.size() != 0) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ie) {
                }
            }
            
            synchronized(this) {
                // stopped is checked under the same lock that requestStop uses to set it, so a
                // stop request keeps the thread from entering wait.
                if(player.activeTasks.size() == 0 && !stopped) {
                    try {
                        wait();
                    } catch (InterruptedException ie) {
                    }
                }
            }
        } while(true);
    }
}
