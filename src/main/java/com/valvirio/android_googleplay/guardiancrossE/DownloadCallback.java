/*
 * Handles each finished fetch for one ResourceDownloader. A failure deletes the partial file and
 * refetches the same item until the failure count passes 3. A success is hash-checked against
 * resMap before its version is saved and the next item starts. A hash mismatch posts the error
 * dialog to the handler thread, and no next item is requested.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.util.Log;

import java.io.File;

import app.expansion.verify.RequestHolder;
import app.expansion.verify.VerifyListener;

class DownloadCallback implements VerifyListener {
	final ResourceDownloader downloader;
	DownloadCallback(ResourceDownloader dl) {
		downloader  = dl;
	}
	
	@Override
	public void onKeyReady(
			app.expansion.verify.ResourceDownloader loader,
			RequestHolder key,
			byte[] response,
			Exception exception )  {}
	
	@Override
	public void onFileDownloaded(String url, String file, boolean success,
			Exception exception) {
		if (!success) {
			if (exception != null) {
				Log.e("TKResourceDLCheck","Response Error : " + exception.getMessage());
			}
			else {
				Log.e("TKResourceDLCheck","Response Error : no message");
			}
			File filePath = new File(file);
			if (filePath.exists()) {
				filePath.delete();
			}
			// state counts consecutive failures and saveVersion resets it, so failures 1 to 3
			// retry and the fourth reports the error.
			downloader.state = downloader.state + 1;
			if (downloader.state > 3) {
				downloader.listener.onDownloadError(downloader, 0, downloader.owner2.getString2("download_error_dialog_message"));
			} else {
				Log.d("TKResourceDLCheck", "DL retry        : " + filePath.getName());
				// done is unchanged here, so this refetches the same item.
				downloader.downloadNext();
			}
		}
		else {
			try {
				File filePath = new File(file);
				String fileName = filePath.getName();
				if( !downloader.checkHash(filePath.getAbsolutePath(), fileName) )	{
					Log.d("TKResourceDLCheck", "DL mismutch     : " + fileName);
					filePath.delete();
					downloader.owner2.handler.post(new ErrorDialogRunnable(this));
				}
				else	{
					// ref[0] is the listed version, stored under the file name so the next run can
					// skip an unchanged file.
					String ref[] = (String[]) downloader.owner2.resMap.get(fileName);
					
					String version = ref[0];
					
					downloader.saveVersion(fileName, version);
					Log.d("TKResourceDLCheck", "DL success      : " + filePath.getName());
					downloader.downloadNext();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.e("TKResourceDLCheck", "Output Exception : " + e.getMessage());
			}
		}
	}
}
