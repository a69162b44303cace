/*
 * Runs MapScene.scrollToSymbol on the GL thread, centering the given symbol over the stored
 * duration; an unknown id scrolls relative to 0,0.
 */
package jp.co.bellatix.field.quest;

class SceneLongTask implements Runnable {
    final MapGLView view;

    private final long duration;
    private final int index;

    SceneLongTask(MapGLView view, int index, long duration) {
        this.view = view;
        this.index = index;
        this.duration = duration;
    }

    @Override
    public void run() {
        view.scene.scrollToSymbol(this.index, this.duration);
    }
}
