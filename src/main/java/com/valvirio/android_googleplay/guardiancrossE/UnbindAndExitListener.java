/*
 * Cancel handler of the initial progress dialog. It disconnects the client stub, which
 * initializeDownloadUI always creates before attaching this listener, then dismisses the dialog
 * and finishes.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.content.DialogInterface;

class UnbindAndExitListener implements DialogInterface.OnClickListener
{
	final APKExpansionFilesDownloaderActivity activity;

	UnbindAndExitListener(APKExpansionFilesDownloaderActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.downloaderClientStub.disconnect(activity);
		dialog.dismiss();
		activity.finish();
	}
}
