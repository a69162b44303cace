/*
 * Reacts to view events from a friend detail panel. When its modal view appears, it asks the
 * panel's request object for that friend's messages; when any other view appears, it opens a
 * friend list in mode 0.
 */
package com.valvirio.commu.friend;

import android.view.View;

import com.valvirio.config.dialog.ViewListener;

import jp.co.fentevan.payment.RootViewController;

class PanelClickListener implements ViewListener
{
	final FriendDetailView panel;
	
	PanelClickListener(final FriendDetailView panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void onViewShown(final View view)
	{
		if (view == panel.modalView) {
			// The "id" entry must be a String or the cast throws.
			String friendId = (String) panel.friendData.get("id");
			
			panel.request.requestFriendMessage(friendId);
			panel.request.retryOrSave();
			
		} else {
			final FriendListView friendListView = new FriendListView(panel.getContext()).setMode(0); 
			RootViewController.getInstance().onViewVisibilityChanged(friendListView, true);
		}
	}
	
	@Override
	public void onViewHidden(final View view)
	{
	}
	
	@Override
	public void onViewTapped(View arg0)
	{
		// A tap only clears the panel's offerShown flag.
		panel.offerShown = false;
	}
}
