/*
 * Hides the area map view's fade layer when the animation it listens to ends; start and repeat
 * events do nothing.
 */
package com.valvirio.commu.friend2;

import android.view.animation.Animation;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

class OverlayAnimationListener implements Animation.AnimationListener
{
	
	final AreaMapView overlay;
	
	
	OverlayAnimationListener(AreaMapView parent)
	{
		super();
		overlay = parent;
	}
	
	
	@Override
	public void onAnimationEnd( Animation animation )
	{
		// The fade layer may not exist when the animation ends, so the null check keeps that case
		// from failing.
		if ( overlay.fadeLayer  != null ) 
			overlay.fadeLayer.setVisibility(  APKExpansionFilesDownloaderActivitya.VISIBILITY_HIDDEN  );
	}
	
	
	@Override
	public void onAnimationRepeat( Animation animation )
	{
		
	}
	
	
	@Override
	public void onAnimationStart( Animation animation )
	{
	}
	
}
