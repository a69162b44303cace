/*
 * Runs MapScene.applySymbolState on the GL thread, setting the stored state on the first marker
 * matching the index; an index of 0 or below is ignored.
 */
package jp.co.bellatix.field.quest;

class ScenePairTask implements Runnable {
    final MapGLView view;

    private final int state;
    private final int index;

    ScenePairTask(MapGLView view, int index, int state) {
        this.view = view;
        this.index = index;
        this.state = state;
    }

    @Override
    public void run() {
        view.scene.applySymbolState(this.index, this.state);
    }
}
