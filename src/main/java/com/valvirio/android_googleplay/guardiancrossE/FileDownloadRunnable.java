package com.valvirio.android_googleplay.guardiancrossE;

import java.io.File;

import app.request.ResultItem;
import com.valvirio.animation.ResourceDownloader2;

/**
 * Checks one listed file against its resMap entry, then counts down the waiting
 * ResourceCheckTask's pendingChecks.
 */
class FileDownloadRunnable implements Runnable {
	final ResourceCheckTask task;
	private final ResultItem entry;

	FileDownloadRunnable(ResourceCheckTask task, ResultItem entry) {
		this.task = task;
		this.entry = entry;
	}
	
	@Override
	public void run() {
		// resMap entries are String arrays. Index 2 is the value passed on as the expected
		// checksum.
		String[] ref = (String[]) task.owner.resMap.get(entry.getName());
		if (ref.length > 2) {
			String path = ResourceDownloader2.getResourceDir()
					+ File.separator
					+ entry.getName();
			task.owner.isFileValid(path, ref[2]);
		}
		// The waiting loop gets a signal for every item.
		synchronized (task) {
			task.pendingChecks--;
		}
	}

}
