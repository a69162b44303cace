/*
 * Shows a given area-name bitmap that fades in, holds and fades out, then reports completion with
 * areaName. The constructor builds the image and a MainAreaHandler. show runs the fade chain and
 * posts a delayed message that triggers hide, which notifies the listener.
 */
package com.valvirio.effect.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.valvirio.animation.AnimationChain;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityInit;

public class MainAreaView extends FrameLayout {

	private ImageSubView areaImage;
	public CompletionListener listener = null;
	public String areaName;
	public MainAreaHandler handler;

	static {
		APKExpansionFilesDownloaderActivityInit.init();
	}

	public MainAreaView(Context context, Bitmap image) {

		super(context);

		TutorialLayout	layout;

		layout = new TutorialLayout("i_effect.csv");

		areaImage = (ImageSubView) layout.createView("main_area_name");

		areaImage.setImageBitmap(image);

		addView(areaImage);

		// This is the only place a handler is created, and both hide and release clear it, so show
		// must run before either of them and only once.
		handler = new MainAreaHandler(this);

		layout.release();
	}



	public void show() {
		AnimationChain chain;
		AlphaAnimation a;
		chain = new AnimationChain(areaImage);
		a = new AlphaAnimation(0.0f,1.0f);
		a.setDuration(500);
		a.setFillAfter(true);
		chain.addStep(a, 0);
		a = new AlphaAnimation(1.0f,1.0f);
		a.setDuration(1000);
		a.setFillAfter(true);
		chain.addStep(a, 0);
		a = new AlphaAnimation(1.0f,0.0f);
		a.setDuration(1000);
		a.setFillAfter(true);
		chain.addStep(a, 0);
		// A final zero-alpha step keeps the image invisible; the four step durations sum to 500 +
		// 1000 + 1000 + 1000 = 3500 ms, under the 4000 ms delay before hide.
		a = new AlphaAnimation(0,0);
		a.setDuration(1000);
		a.setFillAfter(true);
		chain.addStep(a, 0);
		chain.setRepeatCount(0);
		chain.start();
		areaImage.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(1, 4000);
	}


	public void hide() {
		if(handler != null) {
			handler = null;
		}
		if(listener != null) {
			listener.onComplete(areaName);
		}
	}


	public void release() {

		// release stops the fade, detaches the view, clears its fields and frees the image, and it
		// does not notify the listener.
		areaImage.clearAnimation();

		ResourceUtil.removeFromParent(this);
		this.removeAllViews();

		areaName = null;

		if(handler != null) {
			handler = null;
		}

		if(listener != null) {
			listener = null;
		}

		if(areaImage != null) {
			areaImage.release();
			areaImage = null;
		}

	}

}
