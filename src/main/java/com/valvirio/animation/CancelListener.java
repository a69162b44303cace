/*
 * showProgressDialog attaches this to the progress dialog; cancelling that dialog asks
 * RootViewController to cancel the download.
 */
package com.valvirio.animation;

import android.content.DialogInterface;

import jp.co.fentevan.payment.RootViewController;

class CancelListener implements DialogInterface.OnCancelListener{

	final ResourceDownloader downloader;

	CancelListener(ResourceDownloader resourceDownloader){
    	downloader = resourceDownloader;
    }

  	@Override
  	public void onCancel(DialogInterface dialog)
  	{
    	RootViewController.cancelDownload();
  	}
}
