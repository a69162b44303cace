/*
 * Update dialog OK handler: it opens the store page from EnvironmentConfig.getMarketUrl in a
 * viewer, then finishes the splash view's activity.
 */
package com.valvirio.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;

class OpenStoreClickListener implements DialogInterface.OnClickListener {

	final VersionCheckListener owner;

	OpenStoreClickListener(final VersionCheckListener v) {
		this.owner = v;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		final Uri uri = Uri.parse(EnvironmentConfig.getMarketUrl(RootViewController.getInstance()));
		RootViewController.getInstance().startActivity(new Intent(Intent.ACTION_VIEW,
			uri));

		// The activity finishes right after the store is started, so startup does not go on with
		// the current build.
		final Context con = owner.splash.getContext();
		((Activity)con).finish();
	}
}
