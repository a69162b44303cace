/*
 * Web view callbacks for the maintenance page: page loads are ignored, and closing the page
 * finishes the splash view's activity.
 */
package com.valvirio.appupdate;

import android.app.Activity;
import android.content.Context;
import android.view.View;

class ExitOnCloseDelegate implements WebViewDelegate {

	final VersionCheckListener owner;

	ExitOnCloseDelegate(final VersionCheckListener v) {
		this.owner = v;
	}

	@Override
	public void onLoadUrl(final String contxt) {
	}

	@Override
	public void onWebViewClosed(final View v) {
		// Requires the splash view's context to be an Activity, as the cast shows.
		final Context con = owner.splash.getContext();
		((Activity)con).finish();
	}
}
