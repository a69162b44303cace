/*
 * Callbacks through which the download manager reports that an update run finished or failed.
 */
package com.valvirio.config.dialog;

public interface DownloadListener {
    public void onUpdateFinished(DownloadManager downloadMgr);
    public void onUpdateFailed(DownloadManager downloadMgr);
}
