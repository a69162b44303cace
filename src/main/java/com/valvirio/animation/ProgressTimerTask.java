/*
 * Timer tick: only the first tick of a run starts the workers, and every tick asks the handler to
 * refresh progress.
 */
package com.valvirio.animation;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    @Override
    public void run() {
        if (!ResourceDownloader2.initialized) {
            ResourceDownloader2.startDownloads();
            ResourceDownloader2.initialized = true;
        }
        ResourceDownloader2.handler.sendEmptyMessage(2);
    }
}
