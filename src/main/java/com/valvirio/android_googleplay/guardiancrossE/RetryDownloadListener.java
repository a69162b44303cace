/*
 * Used by the OK button of the mobile-connection dialog. It lets the download continue over the
 * current connection.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.content.DialogInterface;

/**
 * モバイル回線でのダウンロードを許可して再開します。
 */
class RetryDownloadListener implements DialogInterface.OnClickListener
{
	final APKExpansionFilesDownloaderActivity activity;


	RetryDownloadListener(APKExpansionFilesDownloaderActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Needs downloaderService to be set, which happens in onServiceConnected. The flags are
		// set before the continue request so the resumed download uses them.
		activity.downloaderService.setDownloadFlags(1);
		activity.downloaderService.requestContinueDownload();
	}
}
