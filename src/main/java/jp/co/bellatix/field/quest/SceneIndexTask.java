/*
 * Runs MapScene.updateSymbolState with the stored id on the GL thread; an id of 0 does nothing.
 */
package jp.co.bellatix.field.quest;

class SceneIndexTask implements Runnable {
    final MapGLView view;

    private final int state;

    SceneIndexTask(MapGLView view, int state) {
        this.view = view;
        this.state = state;
    }

    @Override
    public void run() {
        view.scene.updateSymbolState(this.state);
    }
}
