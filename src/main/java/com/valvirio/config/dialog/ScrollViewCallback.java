/*
 * Callbacks reporting a new scroll position as a PointF and an attached ScrollView.
 */
package com.valvirio.config.dialog;

import android.graphics.PointF;
import android.widget.ScrollView;

public interface ScrollViewCallback {
	public void onPositionChanged(PointF position);

	public void onScrollViewAttached(ScrollView view);
}
