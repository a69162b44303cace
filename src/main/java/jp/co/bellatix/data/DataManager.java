/*
 * Global handler for finished resource downloads. Each one releases the data RootViewController
 * holds.
 */
package jp.co.bellatix.data;

import android.content.Context;

import jp.co.fentevan.payment.RootViewController;

/**
 * Told when a new resource group has been downloaded: the tables cached from the old files are
 * dropped, so the next reads take the new ones.
 */
public class DataManager {
	private static DataManager instance;

	/**
	 * Created lazily on first use, and the lock lets only one instance be made.
	 */
	public static synchronized DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	public void onResourceUpdated(final Context context, final String version) {
		// Every update triggers the same release, whatever the context or version.
		RootViewController.releaseData();
	}
}
