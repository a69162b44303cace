/*
 * Runnable that, while a map callback is registered, first updates the area map's scroll and then
 * dismisses that callback; otherwise it does nothing.
 */
package com.valvirio.commu.friend2;

class OverlayHideTask implements Runnable
{
	
	final AreaMapView overlay;
	
	
	OverlayHideTask(AreaMapView parent)
	{
		super();
		overlay = parent;
	}
	
	
	@Override
	public void run( )
	{
	    if( AreaMapView.mapCallback != null )
	    {
	        overlay.updateMapScroll( );
	        AreaMapView.mapCallback.dismiss( );
	    }
	}
	
}
