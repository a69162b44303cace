/*
 * Creates BaseRequest's shared handler on the activity's main looper when run.
 */
package app.request;

import android.os.Handler;

class HandlerSetup implements Runnable {
	
	HandlerSetup() {
	}

	@Override
	public void run() {
		BaseRequest.mainHandler = new Handler(BaseRequest.activity.getMainLooper());

	}
}
