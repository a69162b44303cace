/*
 * Shows a full-screen coloured layer that fades from opaque to transparent and then reports
 * completion. startFadeOut sets the colour, starts an alpha animation and posts code 1 to a
 * FadeHandler delayed by the same period, so onFadeInComplete runs once the animation's time has
 * passed. onFadeInComplete then drops the handler, calls the listener with "fadein" and resets the
 * background to transparent.
 */
package com.valvirio.effect.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityHelper;

import jp.co.fentevan.payment.RootViewController;

public class FadeView extends FrameLayout {

	static { APKExpansionFilesDownloaderActivityHelper.ensureInitialized(); }

	public FadeHandler timer;
	public CompletionListener listener;

	public FadeView(Context context, CompletionListener l)
	{
		super( context );

		Rect layoutRect = RootViewController.getScreenRect();
		setLayoutParams( ResourceUtil.createLayoutParams( 0, 0, layoutRect.width(), layoutRect.height() ) );
		this.setBackgroundColor( 0x0 );
		this.listener = l;	//< for complete callback
	}

	public void onFadeInComplete()
	{
		if(timer != null) {
			timer = null;
		}

		if(listener != null) {
			listener.onComplete("fadein");
		}
		this.setBackgroundColor( 0 );	//transparence
	}


	public void startFadeOut(int color, long period)
	{

		// Alpha Animation
		AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f);
		fadeout.setDuration( period );
		fadeout.setFillAfter( true );

		this.setBackgroundColor( color );	// set color
		startAnimation( fadeout );

		timer = null;
		// A period of 0 posts the completion message with no delay.
		timer = new FadeHandler(this);
		timer.sendEmptyMessageDelayed(1, period);

	}

}
