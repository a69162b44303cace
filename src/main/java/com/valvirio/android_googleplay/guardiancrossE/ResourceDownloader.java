/*
 * Fetches its items one at a time. done indexes the current item, and state counts consecutive
 * failures shared with DownloadCallback. downloadNext skips a file whose stored version and hash
 * match, or else requests it through the loader. Each verified file goes through saveVersion. When
 * done reaches the list size, CompleteRunnable is posted to the owner's handler.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.List;

import app.request.ResultItem;
import app.expansion.verify.VerifyListener;
import com.valvirio.animation.DownloadListener;
import com.valvirio.animation.DownloadTask;
import com.valvirio.animation.ResourceDownloader2;
import com.valvirio.config.dialog.Digests;

class ResourceDownloader extends DownloadTask {
	final ResourceManager owner2;
	VerifyListener callback = new DownloadCallback(this);
	private app.expansion.verify.ResourceDownloader loader;
	
	/**
	 * コンストラクタ
	 */
	public ResourceDownloader(ResourceManager handler,
			app.expansion.verify.ResourceDownloader dl, DownloadListener cb,
			List pendingItems, File resDir,
			int index) {
		super(handler, cb, pendingItems, resDir, index);
		owner2 = handler;
		loader = dl;
	}
	
	/**
	 * This moves to the next item and clears the failure count, so each file gets its own four
	 * attempts.
	 */
	void saveVersion(String name, String version) {
		owner2.prefs.edit().putString(name,version).commit();
		done += 1;
		state = 0;
		listener.onDownloadProgress(this);
	}
	
	/**
	 * Returns true only when resMap has three or more fields for name and the third equals the
	 * non-empty digest of path, so an unlisted file fails.
	 */
	final boolean checkHash(String path, String name) {
		String oldSum = null;
		String newSum = null;
		
		String ref[] = (String[]) owner2.resMap.get(name);
		if (ref != null && ref.length > 2) {
			oldSum = ref[2];
		}
		newSum = Digests.md5Hex(path);
		
		if (oldSum != null
				&& newSum.length() > 0
				&& newSum.equals(oldSum)) {
			return true;
		}
		return false;
	}
	
	final boolean downloadNext() {
		boolean ret = false;
		if (done != files.size()) {
			ResultItem item = (ResultItem) files.get(done);
			String file = item.getName();
			String[] ref = (String[]) owner2.resMap.get(file);
			File path = new File(ResourceDownloader2.getResourceDir()
					 + File.separator
					 + file);
			String version=null;
			if (ref != null) {
				version=ref[0];
			}
			if (version == null) {
				version="0";
			}
			// A missing entry or version becomes 0, and the version must parse as a long because
			// it is compared with a modification time.
			long versionTick=Long.parseLong(version);
			String oldVersion=null;
			oldVersion=owner2.prefs.getString(file, null);
			// Example: the stored version is 1500, the listed version is 1500, and the file was
			// modified after tick 1500, so the hash decides between skipping and refetching.
			if(oldVersion!=null && oldVersion.equals(version) && path.exists() && versionTick<path.lastModified()) {
				Log.d("TKResourceDLCheck", "DL Corrupted    : " + path.getName());
				if( !checkHash(path.getAbsolutePath(), path.getName()) ) {
					path.delete();
					ret=false;
				}
				else {
					Log.d("TKResourceDLCheck", "DL skip         : " + path.getName());
					saveVersion(file, version);
					// Advances to the next item on a new thread instead of recursing on this one.
					new Thread(new RetryRunnable(this)).start();
					ret=true;
				}
			}
			else	{
				ret = false;
			}
			if (!ret) {
				Log.d("TKResourceDLCheck", "DL start        : " + path.getName());
				ret = startDownload(item, callback);
			}
		}
		else {
			owner2.handler.post(new CompleteRunnable(this));
			ret = false;
		}
		return ret;
	}

	@Override
	public void reset() {
		if (loader == null) {
			app.expansion.verify.ResourceDownloader.deletePendingFiles();
		}
		super.reset();
	}

	public boolean startDownload(ResultItem item, VerifyListener callback) {
		boolean ret = false;
		if (loader != null) {
			String path = ResourceDownloader2.getResourceDir() + File.separator + item.getName();
			loader.fetchFile(item.getDescription(), path, callback);
			ret = true;
		}
		return ret;
	}
	
	public void start2() {
		// Binds the handler to the calling thread's Looper, where CompleteRunnable and
		// ErrorDialogRunnable later run.
		owner2.handler = new Handler();
		downloadNext();
		if (listener != null) {
			// This fires as soon as the first item is skipped or requested, not when the list
			// completes.
			listener.onDownloadComplete(this);
		}
	}
}
