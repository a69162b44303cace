/*
 * Carries one MotionEvent to the GL thread, where run passes it to the view's current renderer if
 * one remains.
 */
package jp.co.bellatix.gl;

import android.view.MotionEvent;

class TouchEventTask implements Runnable  {
    final BasicGLSurfaceView view;
    private final MotionEvent event;

    TouchEventTask(BasicGLSurfaceView view, MotionEvent event) {
        this.view = view;
        this.event = event;
    }

    @Override
    public void run() {
        if (view.renderer != null) {
            view.renderer.onMotion(event);
        }
    }
}
