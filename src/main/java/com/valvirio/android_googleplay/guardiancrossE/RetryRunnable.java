/*
 * Runs downloadNext on a separate thread after a current file is skipped.
 */
package com.valvirio.android_googleplay.guardiancrossE;

class RetryRunnable implements Runnable {
	final ResourceDownloader downloader;
	
	RetryRunnable(ResourceDownloader dl) {
		downloader=dl;
	}
	
	@Override
	public void run() {
		downloader.downloadNext();
	}
}
