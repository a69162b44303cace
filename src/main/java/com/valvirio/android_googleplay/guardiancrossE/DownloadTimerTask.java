/*
 * Watchdog started by the downloader activity. After its delay it posts ServerErrorRunnable to the
 * handler's thread.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.os.Handler;

import java.util.TimerTask;

class DownloadTimerTask extends TimerTask
{
	private final Handler handler;
	final APKExpansionFilesDownloaderActivity activity;

	DownloadTimerTask(APKExpansionFilesDownloaderActivity activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		// run executes on the Timer's own thread. Posting moves the dialog work to the handler's
		// thread, which is the UI thread that created it.
		this.handler.post(new ServerErrorRunnable(this));
	}
}
