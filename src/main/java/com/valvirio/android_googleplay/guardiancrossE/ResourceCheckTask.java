/*
 * Runs when the listed version differs from the saved one and decides whether files must be
 * fetched. doInBackground checks that each listed file exists, starts one FileDownloadRunnable
 * thread per item, and spins until they bring pendingChecks to zero. onPostExecute runs on the UI
 * thread. It either finishes at once or saves the key and version and starts ResourceDownloader
 * tasks over the pending items.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.request.BaseRequest;
import app.request.ItemListRequest;
import app.request.ResultItem;
import app.expansion.verify.RequestHolder;
import com.valvirio.animation.ResourceDownloader2;

/**
 * リソースのチェックを行う
 *
 */
class ResourceCheckTask extends AsyncTask<Void,Void,Boolean> {
	final ResourceManager owner;
	private final app.expansion.verify.ResourceDownloader loader;
	private final RequestHolder resourceKey;
	private final byte keyData[];
	volatile int pendingChecks;
	private boolean allPresent;

	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}
	
	public ResourceCheckTask(ResourceManager mgr, app.expansion.verify.ResourceDownloader dl,
			RequestHolder key, byte data[]) {
		owner = mgr;
		loader = dl;
		resourceKey = key;
		keyData = data;
		pendingChecks = 0;
		allPresent = true;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ItemListRequest request = loader.getResponse(resourceKey);
		// 1. すべてのファイルが存在することを確認
		for (Iterator i = request.getItems().iterator();i.hasNext();) {
			ResultItem item = (ResultItem)i.next();
			// This is overwritten on each item, so the loop stops at the first missing file, and
			// an empty list leaves it true.
			allPresent =
			new File( ResourceDownloader2.getResourceDir()
					+ File.separator
					+ item.getName()).exists();
			if (!allPresent)
				break;
		}
		if (allPresent) {
			// ファイル名の検証が必要
			pendingChecks = request.getItems().size();
			for (int i = 0; i != request.getItems().size(); ) {
				ResultItem item = (ResultItem) request.getItems().get(i);
				// Each item is checked on its own thread. FileDownloadRunnable counts pendingChecks
				// down when it finishes.
				new Thread(new FileDownloadRunnable(this, item)).start();
				i++;
			}
			
			// レスポンスの終了を待つ
			while (pendingChecks > 0) {
			}
		}
		// The per-file threads never write allPresent, so the result reflects only the existence
		// check.
		return allPresent;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (!result) {
			Activity activity = BaseRequest.getActivity();
			SharedPreferences p = activity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = p.edit();
			// The resource key is stored and committed here.
			editor.putString("reskey", app.expansion.verify.ResourceDownloader.toHex(keyData));
			editor.commit();
			// The version is stored in the form ResourceLoadCallback compares.
			owner.setVersion(loader.getResponse(resourceKey).getApiKey() + "#" + loader.getResponse(resourceKey).getErrorUrl());
			
			List dl = loader.getPendingItems(resourceKey);

			List chunk = new ArrayList();
			int delta = dl.size();
			// Integer division by 1 makes len equal the list size. With 3 items the only flush is
			// at i = 2, which gives one task with index 0.
			int len =(int)Math.ceil(delta / 1);
			
			for (int i=0; i<dl.size(); i++) {
				chunk.add(dl.get(i));
				if ((i > 0 &&  (i % len)==0) || (i+1) == dl.size()) {
					// 独自のタスクで個別に実行する
					ResourceDownloader t = new ResourceDownloader(owner, owner.resourceLoader, owner, chunk, owner.resDir, i / len);
					t.start2();
					owner.pendingTasks.add(t);
					chunk.clear();
				}
			}

			owner.setScreenOn(true);
			owner.showDialog();
			owner.startDownload(dl.size());
		}
		else {
			owner.finishDownload();
		}
	}

}
