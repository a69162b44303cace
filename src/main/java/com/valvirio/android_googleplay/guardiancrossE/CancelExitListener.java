/*
 * Cancel handler for the mobile-connection dialog. It closes the downloader activity and does not
 * touch the service.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.content.DialogInterface;

class CancelExitListener implements DialogInterface.OnClickListener
{
	final APKExpansionFilesDownloaderActivity activity;


	CancelExitListener(APKExpansionFilesDownloaderActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
