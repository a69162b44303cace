/*
 * Receives touch events. onTouch reports whether an event was handled, and the four phase methods
 * follow one touch from start to up or cancel.
 */
package jp.co.bellatix.gesture;

import android.view.MotionEvent;

/**
 * Receiver of touch events from the TouchDispatcher; onTouch returns true when the event was
 * handled, the others are the phases of one touch.
 */
public interface GestureListener {
    boolean onTouch(MotionEvent event);

    void onTouchStart(MotionEvent event);

    void onTouchMove(MotionEvent event);

    void onTouchUp(MotionEvent event);

    void onTouchCancel(MotionEvent event);
}
