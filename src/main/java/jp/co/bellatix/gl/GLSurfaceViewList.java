/*
 * Process-wide singleton that keeps a list of GLSurfaceViews, so pauseAll and resumeAll can
 * forward onPause and onResume to every one of them together.
 */
package jp.co.bellatix.gl;

import android.opengl.GLSurfaceView;

import jp.co.bellatix.view.GlUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class GLSurfaceViewList {
    private static GLSurfaceViewList instance = new GLSurfaceViewList();
    public static GLSurfaceViewList getInstance() {
        return instance;
    }

    private GLSurfaceViewList() {

    }

    /**
     * リスト
     */
    CopyOnWriteArrayList views = new CopyOnWriteArrayList();

    /**
     * リストにView追加
     * @param view 追加したいGLSurfaceView
     */
    public void addView(GLSurfaceView view) {
        // Duplicates are not rejected, so a view added twice is paused and resumed twice.
        views.add(view);
    }

    /**
     * すべてのViewのonPauseを実行
     */
    public void pauseAll() {
        // A copy-on-write list iterates over a snapshot, so views added or removed during the loop
        // cause no ConcurrentModificationException.
        for(Object obj : views) {
            GLSurfaceView view = (GLSurfaceView)obj;
            GlUtils.logInfo(getClass().getSimpleName(), "onPause " + view.getClass().getSimpleName());
            view.onPause();
        }
    }

    /**
     * リストからView削除
     * @param view 削除したいGLSurfaceView
     */
    public void removeView(GLSurfaceView view) {
        views.remove(view);
    }

    /**
     * すべてのViewのonResumeを実行
     */
    public void resumeAll() {
        for(Object obj : views) {
            GLSurfaceView view = (GLSurfaceView)obj;
            GlUtils.logInfo(getClass().getSimpleName(), "onResume " + view.getClass().getSimpleName());
            view.onResume();
        }
    }

    /**
     * ファイナライズ
     */
    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            GlUtils.throwRuntime("GLSurfaceViewList", "finalize error.");
        } finally {
            // Clears and drops the list even when super.finalize fails.
            this.views.clear();
            this.views = null;
        }
    }
}
