/*
 * Worker that startUpdate runs once for each stored content name. It asks
 * PatchManager.deleteIfInvalid about the file and drops the name from the owner's versionMap when
 * that call returns false. It always decrements the owner's pendingThreads under the owner lock,
 * which lets startUpdate's wait loop end.
 */
package com.valvirio.config.dialog;

import android.content.Context;

class DownloadTask implements Runnable {
    final DownloadManager owner;
    private final Context context;
    private final String fileName;

    DownloadTask(DownloadManager manager, Context context, String fileName) {
        this.owner = manager;
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        PatchManager cache = new PatchManager();

        if (!cache.deleteIfInvalid(context, this.fileName)) {
            // versionMap is a plain HashMap shared with other threads, so removal holds the owner lock.
            synchronized (this.owner) {
                this.owner.versionMap.remove(this.fileName);
            }
        }

        DownloadManager ownerCopy = this.owner;
        synchronized (ownerCopy) {
            ownerCopy.pendingThreads = ownerCopy.pendingThreads - 1;
        }
    }
}
