/*
 * Waits on a background thread until the session controller reports online, then starts the
 * license check with the activity as its callback.
 */
package com.valvirio.android_googleplay.guardiancrossE;

/**
 * ライセンス確認の準備ができるまで待機してから開始します。
 */
class LicenseCheckThread extends Thread
{
	final SQMKActivity activity;

	LicenseCheckThread(SQMKActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// Polls every 100 ms. An interruption is swallowed, so the loop ends only when isOnline
		// returns true.
		while (!this.activity.licenseChecker.isOnline())
		{
			try
			{
				sleep(100);
			}
			catch (InterruptedException e){ }
		}
		// Called on this background thread, not the UI thread.
		this.activity.licenseChecker.start(this.activity);
	}
}
