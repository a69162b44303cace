/*
 * Adds the recognised gestures (fling, long press, scroll, show press, double tap and tap) to the
 * plain touch phases of GestureListener.
 */
package jp.co.bellatix.gesture;

import android.view.MotionEvent;

/**
 * Gestures that TouchScrollController recognises and hands to its listener, on top of the plain
 * touch phases.
 */
public interface GestureCallback extends GestureListener {
    void onFling(MotionEvent event);

    void onLongPress();

    /**
     * dx and dy give the scroll movement on each axis.
     */
    void onScroll(float dx, float dy);

    void onShowPress(MotionEvent event);

    void onDoubleTap(MotionEvent event);

    void onTap();
}
