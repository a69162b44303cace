/*
 * Restarts the expansion-file download service when an alarm arrives. The alarm intent goes to the
 * downloader library, which starts APKExpansionFilesDownloaderService only if that is needed.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.main.DownloaderClientMarshaller;

/**
 * 拡張ファイルダウンロード用のAlarmReceiverクラスです。
 */
public class APKExpansionFilesAlarmReceiver extends BroadcastReceiver
{
    static { APKExpansionFilesDownloaderActivityLoader.init(); }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // The library decides from the alarm intent whether the service must run. The returned
            // code is only logged, and the receiver does nothing further with it.
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
                    context, intent, APKExpansionFilesDownloaderService.class);
            Log.d(this.getClass().getSimpleName(), "startDownloadServiceIfRequired. startResult=" + startResult);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package lookup fails, the stack trace is printed and the broadcast ends
            // without starting anything.
            e.printStackTrace();
        }
    }
}
