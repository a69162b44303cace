/*
 * Routes area map messages by their what code: 1 calls onTimerTick, 2 is ignored, and any other
 * code calls startTimer.
 */
package com.valvirio.commu.friend2;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

final class OverlayMessageHandler extends Handler
{
	final AreaMapView overlay;

	static
	{
		APKExpansionFilesDownloaderActivitya.initialize( );
	}

	OverlayMessageHandler( AreaMapView parent )
	{
		super( );

		overlay = parent;
	}


	/**
	 * Overriding dispatchMessage rather than handleMessage means every message is routed by its
	 * what code alone, even one carrying a posted Runnable.
	 */
	@Override
	public void dispatchMessage( Message msg )
	{
        if ( msg.what == 1 )
            overlay.onTimerTick( );
        else if ( msg.what != 2  )
            overlay.startTimer( );
    }
}
