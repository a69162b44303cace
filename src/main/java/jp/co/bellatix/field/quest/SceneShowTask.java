/*
 * Runs MapScene.refreshMap on the GL thread, which reloads only if the area changed.
 */
package jp.co.bellatix.field.quest;

class SceneShowTask implements Runnable {
    final MapGLView view;

    SceneShowTask(MapGLView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.scene.refreshMap();
    }
}
