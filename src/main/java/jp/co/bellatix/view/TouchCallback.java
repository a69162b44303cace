package jp.co.bellatix.view;

import android.view.MotionEvent;

/**
 * Receives press and release events from TouchButton.
 */
public interface TouchCallback {

    /**
     * Callback method for touch event.
     * @param button {@link TouchButton} which is touched.
     * @param event {@link MotionEvent} object containing touch parameters.
     */
    public void onTouch(TouchButton button, MotionEvent event);

}
