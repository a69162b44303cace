/*
 * Callbacks for a DownloadTask's start, progress, failure with an error code and message, and
 * completion.
 */
package com.valvirio.animation;

public abstract interface DownloadListener{

	public abstract void onDownloadStart(DownloadTask task);
	public abstract void onDownloadProgress(DownloadTask task);
	public abstract void onDownloadError(DownloadTask task, int code, String message);
	public abstract void onDownloadComplete(DownloadTask task);

}
