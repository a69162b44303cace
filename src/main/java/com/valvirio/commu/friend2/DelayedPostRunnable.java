/*
 * When run, posts a new UnconsumedItemsChecker, built from this runnable and the purchase
 * callback, to the given handler; the checker can reach MainView through owner.
 */
package com.valvirio.commu.friend2;

import android.os.Handler;

import jp.co.bellatix.billing.PurchaseListener;

class DelayedPostRunnable implements Runnable
{
	final MainView owner;
	private final Handler handler;
	private final PurchaseListener callback;

	DelayedPostRunnable(MainView parent, Handler hdl, PurchaseListener cb )
	{
		owner = parent;
		
		handler = hdl; callback = cb;
	}

	@Override
	public void run(){ handler.post( new UnconsumedItemsChecker( this, callback) ); }
}
