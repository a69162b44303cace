/*
 * Shows the active network's type in the owner's net label whenever connectivity changes, or
 * blanks it when nothing is connected.
 */
package com.valvirio.commu.friend2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by MainView for CONNECTIVITY_CHANGE: shows the type of the active network (its
 * system name, e.g. WIFI or MOBILE) in the main view's net label, or clears it when offline.
 */
class ConnectivityReceiver extends BroadcastReceiver
{
    final MainView owner;

    ConnectivityReceiver( MainView view )
    {
        owner = view;
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        // With no label to write to, the broadcast is ignored.
        if( owner.netInfoLabel == null )
            return;
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
        // A missing service and a missing active network both end up as a null info, so both blank
        // the label.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if( info != null && info.isConnected() )
            owner.netInfoLabel.setText( info.getTypeName() );
        else
            owner.netInfoLabel.setText( "" );
        // Requests a redraw so the new text shows at once.
        owner.netInfoLabel.invalidate();
    }
}
