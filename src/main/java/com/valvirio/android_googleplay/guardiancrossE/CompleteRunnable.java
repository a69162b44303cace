/*
 * Posted once a downloader's list is exhausted, telling its listener onDownloadStart on the
 * handler thread.
 */
package com.valvirio.android_googleplay.guardiancrossE;

class CompleteRunnable implements Runnable {
	final ResourceDownloader downloader;
	
	CompleteRunnable(ResourceDownloader dl) {
		downloader=dl;
	}
	
	@Override
	public void run() {
		downloader.listener.onDownloadStart(downloader);
	}
}
