/*
 * Checks a recorded touch and, if it falls outside the current map callback's area, stores the
 * corner of the map view's touch rectangle as the shared scroll point. It acts only while a
 * callback exists and the root controller is not busy, and never for a touch whose y is 0.
 */
package com.valvirio.commu.friend2;

import android.graphics.Point;
import android.graphics.RectF;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

class TouchTimeTask implements Runnable
{
    final AreaMapView overlay;

    private final int touchX, touchY;


    TouchTimeTask( AreaMapView parent, int x, int y )
    {
        super( );

        overlay = parent;
        touchX = x;
        touchY = y;
    }


    @Override
    public void run( )
    {
        if( AreaMapView.mapCallback != null )
            if( !RootViewController.isBusy( ) )
                if( !AreaMapView.mapCallback.containsPoint( touchX, touchY ) && touchY != 0 )
                {
                    GlUtils.logFatal( "\u6642\u9593\u8a08\u6e2c" );
                    RectF rect = overlay.mapView.getTouchLocalRect( );

                    // The float edges are cast to int, which truncates: left 12.7 and top 40.2
                    // give Point(12, 40).
                    if( rect != null )
                        AreaMapView.mapScrollPoint = new Point( (int)rect.left, (int)rect.top );
                }
    }
}
