/*
 * Click handler that opens the market URL from EnvironmentConfig in a VIEW intent, finishes the
 * root activity, then cancels the dialog, which also runs its cancel listener.
 */
package com.valvirio.config.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;

class StoreOpenListener implements DialogInterface.OnClickListener {
	StoreOpenListener() {
	}

	@Override
	public void onClick( DialogInterface dialog, int which ) {
		Uri uri = Uri.parse( EnvironmentConfig.getMarketUrl( RootViewController.getAppContext() ) );
		Intent intent = new Intent( "android.intent.action.VIEW", uri );
		RootViewController.getInstance().startActivity( intent );
		RootViewController.getInstance().finish();
		dialog.cancel();
	}
}
