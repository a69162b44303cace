/*
 * Closes the held SQMKActivity with finish when the dismissed callback fires.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import app.util.Callback;

class ActivityFinisher implements Callback {
	final SQMKActivity activity;
	ActivityFinisher(SQMKActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onDismissed() {
		activity.finish();
	}
}
