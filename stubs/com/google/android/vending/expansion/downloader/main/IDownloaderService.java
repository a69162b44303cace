package com.google.android.vending.expansion.downloader.main;

import android.os.Messenger;

/**
 * Stand-in for the expansion downloader library's service interface (not available here).
 */
public interface IDownloaderService {
    void onClientUpdated(Messenger clientMessenger);

    void requestDownloadStatus();

    void setDownloadFlags(int flags);

    void requestContinueDownload();
}
