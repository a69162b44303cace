/*
 * Reads the resource key from the activity preferences and starts the list fetch in start.
 * ResourceLoadCallback or ResourceCheckTask then creates tasks that call back here.
 * onDownloadProgress advances the shown count. The first onDownloadStart, which a task sends after
 * its last item, stores the version and finishes. reset and init clear the loader, tasks, list and
 * counters before another run.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.request.BaseRequest;
import com.valvirio.animation.DownloadListener;
import com.valvirio.animation.DownloadListener2;
import com.valvirio.animation.DownloadTask;
import jp.co.bellatix.data.DataManager;

/**
 * Downloads the resource group. It fetches the resource list through a app.expansion.verify.ResourceDownloader, then hands
 * the pending items to ResourceDownloader tasks, which report back through the DownloadListener
 * methods.
 */
public class ResourceManager extends com.valvirio.animation.ResourceDownloader implements DownloadListener {
	/** 状態 */
	private int state = 0;
	/**
	 * Counts onDownloadStart calls, and only the first one records the version and finishes.
	 */
	private int pendingUpdate = 0;
	/** リソースローダー */
	app.expansion.verify.ResourceDownloader resourceLoader;
	/** 個別ダウンローダースレッド */
	List pendingTasks;
	/** ダウンロードリスト */
	private List resourceList;
	
	@Override
	public String getName(Context context) {
		return context.getResources().getString(R.string.SQMK_SETTINGS_RES_GROUP);
	}

	@Override
	public void reset() {
		if (resourceLoader != null) {
			app.expansion.verify.ResourceDownloader.deletePendingFiles();
		}
		if (resourceList != null) {
			resourceList.clear();
		}
		if (pendingTasks != null) {
			Iterator it = pendingTasks.iterator();
			while (it.hasNext()) {
				((ResourceDownloader)it.next()).reset();
			}
			pendingTasks.clear();
		}
		resourceLoader = null;
		resourceList = null;
		state = 0;
		pendingUpdate = 0;
		// start2 sets a fresh handler on each run, so clearing it here drops the old thread
		// binding.
		handler = null;
		super.reset();
	}
	
	@Override
	public boolean init(Context context, String dir, File resMap,
			DownloadListener2 callback) {
		boolean init = super.init(context, dir, resMap, callback);
		resourceLoader = null;
		if (pendingTasks == null) {
			pendingTasks = new ArrayList();
		}
		else {
			pendingTasks.clear();
		}
		if (resourceList != null) {
			resourceList.clear();
		}
		resourceList = new ArrayList(1);
		state = 0;
		pendingUpdate = 0;
		
		return init;
	}
	
	@Override
	public void onDownloadComplete(DownloadTask task) {}

	@Override
	public void onDownloadError(DownloadTask task, int errorId, String message) {
		callback.onError(errorId, message);
	}

	@Override
	public void start() {
		
		/* アクティビティに保存されたキーを使ってリソース情報を取得 */
		if (BaseRequest.getActivity() == null) {
			// Without an activity there are no preferences to read the key from, so the run fails
			// with id 0 and an empty message.
			callback.onError(0,"");
			return;
		}
		
		final SharedPreferences p = BaseRequest.getActivity().getPreferences(Context.MODE_PRIVATE);
		String resKey = p.getString("reskey", null);

		if (resKey == null) {
			// On a first run no key is saved, so the loader starts with null, and a later step
			// saves the hex key as reskey.
			resourceLoader = new app.expansion.verify.ResourceDownloader(null);
		}
		else {
			resourceLoader = new app.expansion.verify.ResourceDownloader(
					app.expansion.verify.ResourceDownloader.fromHex(resKey));
		}
		resourceLoader.download(resName, new ResourceLoadCallback(this, p));
		
	}

	@Override
	public void onDownloadStart(DownloadTask task) {
		pendingUpdate++;
		// If two tasks finish, pendingUpdate goes to 1 and then 2, and only the call at 1 writes
		// res_version and notifies DataManager.
		if (pendingUpdate == 1) {
	    	prefs.edit().putString("res_version", getVersion()).commit();

	    	DataManager.getInstance().onResourceUpdated(BaseRequest.getActivity().getApplicationContext(), getVersion());

			finishDownload();
		}
	}

	@Override
	public void onDownloadProgress(DownloadTask task) {
		// state counts files saved across all tasks, one for each saveVersion call.
		state++;
		updateProgress(state);
	}
}
