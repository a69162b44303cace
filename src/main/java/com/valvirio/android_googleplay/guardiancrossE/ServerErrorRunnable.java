/*
 * Runs on the UI thread when the download watchdog fires. If state 4 never arrived, it asks the
 * service for its status, removes the progress dialog and shows a blocking error dialog whose OK
 * button finishes the activity.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.app.AlertDialog;
import android.util.Log;

import com.valvirio.animation.ResourceDownloader;

import java.util.HashMap;

/**
 * ダウンロードが開始されない場合にエラーダイアログを表示します。
 */
class ServerErrorRunnable implements Runnable
{
	final DownloadTimerTask timerTask;

	ServerErrorRunnable(DownloadTimerTask timerTask)
	{
		this.timerTask = timerTask;
	}

	@Override
	public void run()
	{
		// isLoaded becomes true on state 4, so a download that has started suppresses the error.
		if (!this.timerTask.activity.isLoaded)
		{
			// The proxy exists only after onServiceConnected, so the status request is skipped
			// before the service connects.
			if (this.timerTask.activity.downloaderService != null)
			{
				Log.d("L_VLDow_nloader", "requestDownloadStatus");
				this.timerTask.activity.downloaderService.requestDownloadStatus();
			}
			if (this.timerTask.activity.progressDialog != null)
			{
				this.timerTask.activity.progressDialog.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this.timerTask.activity);
			HashMap loadResourceMap = ResourceDownloader.loadResourceMap(this.timerTask.activity);
			// Falls back to "Error." when no resource map is loaded. A map without the key gives a
			// null message.
			builder.setMessage(loadResourceMap != null ? (String)loadResourceMap.get("alert_message_server2") : "Error.");
			builder.setPositiveButton("OK", new FinishOnClickListener(this));
			builder.setCancelable(false);
			builder.create().show();
		}
	}
}
