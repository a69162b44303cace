package com.google.android.vending.expansion.downloader.main;

import android.os.Messenger;

/**
 * Stand-in for the expansion downloader library's client callbacks (the library is not available
 * here): what the download service tells the activity.
 */
public interface IDownloaderClient {
    int STATE_DOWNLOADING = 4;
    int STATE_COMPLETED = 5;
    int STATE_FAILED_FETCHING_URL = 16;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
