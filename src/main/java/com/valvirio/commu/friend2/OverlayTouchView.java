/*
 * Catches touches for the area map: it takes every touch, and only while the map is not busy
 * passes each one to the map view and then to the default View handling.
 */
package com.valvirio.commu.friend2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

final class OverlayTouchView extends View
{
    final AreaMapView overlay;

    static
    {
        APKExpansionFilesDownloaderActivitya.initialize( );
    }


    public OverlayTouchView( AreaMapView parent, Context context )
    {
        super( context );

        overlay = parent;
    }


    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        if ( !overlay.isBusy  )
        {
            if ( overlay.mapView  != null )
                overlay.mapView.onTouchEvent( event );

            super.onTouchEvent( event );
        }

        // Returning true even while busy consumes the event, so touches never fall through to
        // views underneath.
        return true;
    }
}
