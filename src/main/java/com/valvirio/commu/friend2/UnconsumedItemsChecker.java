/*
 * Asks the billing service for existing purchases, passing the given purchase listener to receive
 * them, and logs that the check ran. If the query throws a RemoteException, that exception is
 * logged and the info log is skipped.
 */
package com.valvirio.commu.friend2;

import android.os.RemoteException;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.billing.InAppBilling;
import jp.co.bellatix.billing.PurchaseListener;
import jp.co.bellatix.view.GlUtils;

class UnconsumedItemsChecker implements Runnable
{  
	
	private final PurchaseListener callback;
	
	final DelayedPostRunnable host;
	
	
	UnconsumedItemsChecker(DelayedPostRunnable runnable, PurchaseListener listener)
	{
		super();
		this.host = runnable;
		this.callback = listener;
	}
	
	@Override
	public void run( )
	{
		try
		{
			InAppBilling.getInstance().queryPurchases( RootViewController.getInstance(), callback );
			GlUtils.logInfo(MainView.TAG, "check_unconsumed_items");
		}
		catch(RemoteException ex)
		{
			GlUtils.logError("MainView", ex);
		}
	}

}
