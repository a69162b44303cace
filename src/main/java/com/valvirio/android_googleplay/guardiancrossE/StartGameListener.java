/*
 * Click handler that leaves the downloader screen for the game through startGame. It is attached
 * to the button that showProgressDialog adds for state 15.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.content.DialogInterface;

class StartGameListener implements DialogInterface.OnClickListener
{
	final APKExpansionFilesDownloaderActivity activity;


	StartGameListener(APKExpansionFilesDownloaderActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.startGame();
	}
}
