package com.google.android.vending.expansion.downloader.main;

import android.os.Messenger;

/**
 * Stand-in for the expansion downloader library's service proxy (not available here). Nothing is
 * downloaded here, so the proxy has nothing to pass on.
 */
public class DownloaderServiceMarshaller {

    public static IDownloaderService CreateProxy(Messenger msg) {
        return new IDownloaderService() {
            public void onClientUpdated(Messenger clientMessenger) {
            }

            public void requestDownloadStatus() {
            }

            public void setDownloadFlags(int flags) {
            }

            public void requestContinueDownload() {
            }
        };
    }
}
