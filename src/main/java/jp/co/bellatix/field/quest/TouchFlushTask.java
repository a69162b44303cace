/*
 * Queued once per touch; drains pending touches into the scene only after onReady has set paused.
 */
package jp.co.bellatix.field.quest;

class TouchFlushTask implements Runnable {
    final MapGLView view;

    TouchFlushTask(MapGLView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (this.view.paused) {
            this.view.flushPendingEvents();
        }
    }
}
