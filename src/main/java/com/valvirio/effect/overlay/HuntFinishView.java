/*
 * Shows the hunt-finish image for one second with a sound effect, then hides itself and reports
 * completion. show posts a delayed message to a new HuntFinishHandler, which calls hide. While the
 * view is visible it swallows touches.
 */
package com.valvirio.effect.overlay;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityInit;

public class HuntFinishView extends FrameLayout {

	private ImageSubView	finishImage;
	private CompletionListener	listener;
	public HuntFinishHandler	handler;

	static {
		APKExpansionFilesDownloaderActivityInit.init();
	}

	public HuntFinishView(Context context, TutorialLayout aLayout, CompletionListener listener) {
		super(context);
		TutorialLayout	layout = aLayout;
		this.listener = listener;
		finishImage = (ImageSubView)layout.createView("hunt_finish");
	}
	public void show() {
		addView(finishImage);
		SoundManager.getInstance().playSe("SE15");
		handler = null;
		handler = new HuntFinishHandler(this);
		// After 1000 ms the handler calls hide, which notifies the listener before it removes the
		// image.
		handler.sendEmptyMessageDelayed(1, 1000);
	}
	public void hide() {
		if(handler != null) {
			handler = null;
		}
		if(listener != null) {
			listener.onComplete("huntfinish");
		}
		this.removeAllViews();
	}
	public void release() {
		if(handler != null) {
			handler = null;
		}
		// release recycles the whole view tree instead of only detaching the children, then
		// releases the image itself.
		ResourceUtil.recycleViewTree(this);
		ResourceUtil.removeFromParent(this);
		if(listener != null) {
			listener = null;
		}
		if(finishImage != null) {
			finishImage.release();
			finishImage = null;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true while visible consumes every touch, so the views underneath receive none
		// while the overlay is up.
		int vis = getVisibility();
		if(vis != View.VISIBLE) {
			return false;
		} else {
			return true;
		}
	}
}
