/*
 * Dialog button handler that finishes the activity hosting the splash view; VersionCheckListener
 * uses it for the failed version check dialog.
 */
package com.valvirio.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

	final VersionCheckListener owner;

	ExitClickListener(final VersionCheckListener v) {
		this.owner = v;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The splash view's context is cast to Activity, so the splash must be built with an
		// Activity context.
		final Context con = owner.splash.getContext();
		((Activity)con).finish();
	}
}
