/*
 * Opens the point purchase screen when a game request succeeds, and re-enables touch on the main
 * view whether the request succeeds or is cancelled.
 */
package com.valvirio.commu.friend2;

import android.content.Context;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.config.dialog.PurchaseDialogs;

class PostPurchaseListener implements HuntListener
{
	
	private final Context context;
	
	final MainView screen;
	
	PostPurchaseListener(MainView view, Context ctx)
	{
		super();
		
		screen = view;
		context = ctx;
	}

	@Override
	public void onSelected( GameConnection connection )
	{
		PurchaseDialogs.showPointPurchase(context, screen);
		screen.touchEnabled = true;
	}

	@Override
	public void onCancelled( GameConnection connection )
	{
		// Cancelling must restore touch as well, or the main view would stay locked.
		screen.touchEnabled = true;
	}
	
}
