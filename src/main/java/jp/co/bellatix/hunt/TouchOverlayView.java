/*
 * A plain Android view that passes every touch event to the controller's queueTouch. It always
 * reports the event as consumed, so Android keeps sending it the rest of each gesture. It holds
 * nothing to free, so release does nothing.
 */
package jp.co.bellatix.hunt;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.bellatix.gl.Updatable;

final class TouchOverlayView extends View implements Updatable {
		final HuntView controller;
		  static {
		    APKExpansionFilesDownloaderActivitya.init();
		  }

		  @Override public void release() {
		  }
		  
		  public TouchOverlayView(HuntView controller, Context context) {
		    super(context);
		    this.controller = controller;
		  }

		  @Override
		  public boolean onTouchEvent(MotionEvent event) {
			controller.queueTouch(event);
		    return true;
		  }
		}
