/*
 * Runs on the handler thread after a hash mismatch and reports the download error message with id
 * 0.
 */
package com.valvirio.android_googleplay.guardiancrossE;

class ErrorDialogRunnable implements Runnable {
	final DownloadCallback callback;
	ErrorDialogRunnable(DownloadCallback cb) {
		callback=cb;
	}
	@Override
	public void run() {
		callback.downloader.listener.onDownloadError(callback.downloader, 0, callback.downloader.owner2.getString2("download_error_dialog_message"));
	}
}
