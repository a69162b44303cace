/*
 * Callback kept in AreaMapView.mapCallback: it takes a selection, tests whether a point lies
 * inside it, and closes.
 */
package com.valvirio.commu.friend2;

import com.valvirio.config.dialog.ViewListener;

public interface OverlayCallback
{
    public void onItemSelected( ViewListener huntData );

    public boolean containsPoint( int x, int y );

    public void dismiss( );
}
