/*
 * Animation listener bound to one target view, given at construction; when the animation ends, it
 * sets that view's visibility to the value held in
 * APKExpansionFilesDownloaderActivitya.hiddenVisibility. Repeat and start events are ignored, so
 * the change happens only once the animation is over.
 */
package com.valvirio.colosseum;

import android.view.View;
import android.view.animation.Animation;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

class VisibilityListener implements Animation.AnimationListener {
	final ColosseumResultView owner;
	private View target;
	
	public VisibilityListener(final ColosseumResultView owner, View view)	{
		super();
		this.owner = owner;
		this.target = null;
		this.target = view;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		this.target.setVisibility(APKExpansionFilesDownloaderActivitya.hiddenVisibility);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// nothing to do
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// nothing to do
	}
}
