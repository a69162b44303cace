package com.google.android.vending.expansion.downloader.main;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloadInfo;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;

/**
 * Stand-in for the expansion downloader library's client side (not available here). Expansion
 * files come from Google Play, which cannot be reached here: a download is required when no
 * complete main file is in place, and then the stub, once connected, reports that the download
 * could not start (STATE_FAILED_FETCHING_URL) without fetching anything.
 */
public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()));
        return new IStub() {
            public Messenger getMessenger() {
                return messenger;
            }

            public void connect(final Context c) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        client.onServiceConnected(messenger);
                        if (downloadRequired(c)) client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_FETCHING_URL);
                    }
                });
            }

            public void disconnect(Context c) {
            }
        };
    }

    static boolean downloadRequired(Context context) {
        boolean main = false;
        for (DownloadInfo info : DownloadsDB.getDB(context).getDownloads()) {
            if (!Helpers.doesFileExist(context, info.mFileName, info.mTotalBytes, false)) return true;
            main |= info.mFileName.startsWith("main.");
        }
        return !main;
    }

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
        return downloadRequired(context) ? DOWNLOAD_REQUIRED : NO_DOWNLOAD_REQUIRED;
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
        return downloadRequired(context) ? DOWNLOAD_REQUIRED : NO_DOWNLOAD_REQUIRED;
    }
}
