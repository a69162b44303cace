/*
 * Runs MapScene.scrollTo with the stored coordinates and zero duration on the GL thread.
 */
package jp.co.bellatix.field.quest;

class SceneTimeTask implements Runnable {
    final MapGLView view;

    private final int x;
    private final int y;

    SceneTimeTask(MapGLView view, int x, int y) {
        this.view = view;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        view.scene.scrollTo(this.x, this.y, 0L);
    }
}
