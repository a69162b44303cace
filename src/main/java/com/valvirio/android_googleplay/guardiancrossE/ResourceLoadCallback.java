package com.valvirio.android_googleplay.guardiancrossE;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import app.request.ItemListRequest;
import app.expansion.verify.RequestHolder;
import app.expansion.verify.VerifyListener;

/**
 * Handles the reply to the resource list request and either starts the chunked downloads or
 * reports an error code.
 */
class ResourceLoadCallback implements VerifyListener {
	final ResourceManager owner;
	private final SharedPreferences preferences;
	ResourceLoadCallback(ResourceManager manager, SharedPreferences p) {
		owner = manager;
		preferences = p;
	}
	
	@Override
	public void onKeyReady( app.expansion.verify.ResourceDownloader loader,
			RequestHolder key,
			byte[] response,
			Exception exception ) {
		// A zero error code (the list was read) takes the download branch. Any other code goes to
		// the status and message handling below.
		final int err = loader.getErrorCode(key);
		if (err == 0) {
			ItemListRequest req = loader.getResponse(key);
			if (req != null) {
				String version = req.getApiKey() + "#" + req.getErrorUrl();
				if (!owner.isVersion(version)) {
					// A version that does not match goes through ResourceCheckTask, which takes
					// over and finishes the flow itself.
					new ResourceCheckTask(owner, loader, key, response).execute();
					return;
				}
				if (version != null) {
					owner.setVersion(version);
				}
			}
			else {
				String message = owner.getString2("root_view_alert_message");
				// 4001 is used both as the error id and as the format argument for the alert text.
				owner.callback.onError(4001, String.format(message, 4001));
				return;
			}
			// The edit is applied here, so the preferences store the new "reskey" value.
			preferences.edit().putString("reskey",
					app.expansion.verify.ResourceDownloader.toHex(response)).apply();
			
			List dl = loader.getPendingItems(key);

			List chunk = new ArrayList();
			int delta = dl.size();
			// Dividing by 1 makes len equal to the list size. For example, 5 items gives len 5.
			int len =(int)Math.ceil(delta / 1);
			
			for (int i=0; i!=dl.size(); i++) {
				chunk.add(dl.get(i));
				if ((i > 0 &&  (i % len)==0) || (i+1) == dl.size()) {
					// 独自のタスクで個別に実行する
					ResourceDownloader t = new ResourceDownloader(owner, owner.resourceLoader, owner, chunk, owner.resDir, i / len);
					t.start2();
					owner.pendingTasks.add(t);
					chunk.clear();
				}
			}

			// The screen is kept on and the dialog shown before startDownload receives the total
			// item count.
			owner.setScreenOn(true);
			owner.showDialog();
			owner.startDownload(dl.size());
		}
		else {
			int st = loader.getStatus(key);
			String message = null;
			if (st == ItemListRequest.CODE_OK) {
				// "5%03d" makes a four-digit code starting with 5. For example, err 7 gives 5007.
				st = Integer.parseInt(String.format("5%03d", err));
			}
			switch (err) {
			case 6:
				message = owner.getString2("root_view_alert_message");
				break;
			default:
				// When a version is saved, the flow finishes on the resources already there.
				// Otherwise the maintenance text is shown.
				if (owner.getSavedVersion() != null)
					owner.finishDownload();
				else
					message = owner.getString2("sqmk_api_mainte_message");
			}
			if (message != null) {
				owner.callback.onError(st, String.format(message, st));
			}
			return;
		}
	}

	@Override
	public void onFileDownloaded(String url, String file, boolean success,
			Exception exception) {}
}
