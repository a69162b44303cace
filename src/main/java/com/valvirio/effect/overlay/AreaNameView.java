/*
 * Shows an area-name image that fades in and back out, then reports completion to the listener.
 * show swaps in the image, starts the fade and posts a delayed message to a fresh AreaNameHandler,
 * whose callback runs dismiss. release detaches the views and drops the listener and the image,
 * and it sends no notification.
 */
package com.valvirio.effect.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityInit;

public class AreaNameView extends FrameLayout{

	private ImageSubView	nameImage;
	private CompletionListener listener;
	public AreaNameHandler handler;

	static {
		APKExpansionFilesDownloaderActivityInit.init();
	}

	public AreaNameView(Context context, TutorialLayout aLayout, CompletionListener listener) {
		super(context);
		TutorialLayout	layout = aLayout;
		this.listener = listener;
		nameImage = (ImageSubView)layout.createView("hunt_area_name");
	}
	
	public void dismiss() {
		if(handler != null) {
			handler = null;
		}
		if(listener != null) {
			listener.onComplete("areamame");
		}
	}
	public void show(Bitmap image) {

		this.removeAllViews();
		nameImage.setImageBitmap(image);
		addView(nameImage);

		// Alpha 0 to 1 over 500 ms, repeated once in reverse so the image fades back out;
		// fill-after holds the final, transparent alpha.
		final AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setFillAfter(true);
		anim.setDuration(500);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setAnimationListener(new AreaNameAnimationListener(this));
		nameImage.startAnimation(anim);
		handler = null;
		handler = new AreaNameHandler(this);
		// 2500 ms covers the 500 ms fade-in, plus the 1000 ms offset and the 1000 ms reverse pass
		// that the listener sets on repeat.
		handler.sendEmptyMessageDelayed(1, 2500);

	}
	public void release() {
		if(handler != null) {
			handler =  null;
		}
		ResourceUtil.removeAllChildren(this);
		ResourceUtil.removeFromParent(this);
		if(listener != null) {
			listener = null;
		}
		if(nameImage != null) {
			nameImage.release();
			nameImage = null;
		}
	}
}
