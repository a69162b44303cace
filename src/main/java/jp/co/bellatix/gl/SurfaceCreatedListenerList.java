/*
 * Singleton registry that broadcasts GL context events to every registered GLContextListener. Each
 * listener is stored as both key and value of a ConcurrentHashMap, so adding it again has no
 * effect. BitmapTextView adds itself during initialisation and removes itself in release.
 * notifyCreated sends onContextRecreated, and notifyDestroyed sends onContextResumed.
 */
package jp.co.bellatix.gl;

import jp.co.bellatix.view.GlUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * GLSurfaceViewクラスのコンテキストが復活したイベント用リスナーリスト
 */
public class SurfaceCreatedListenerList {

    private static SurfaceCreatedListenerList instance = new SurfaceCreatedListenerList();
    public static SurfaceCreatedListenerList getInstance() {
        return instance;
    }

    private SurfaceCreatedListenerList() {

    }

    /**
     * イベントリスナーのリスト
     */
    ConcurrentHashMap listeners = new ConcurrentHashMap();

    public void addListener(GLContextListener listener) {
        // A listener that is already present is only logged, not added again.
        if(listeners.get(listener) == null) {
            listeners.put(listener, listener);
        } else {
            GlUtils.logVerboseWith(this.getClass().getSimpleName(), listener.getClass().getSimpleName() + " is already added.");
        }
    }
    
    public void removeListener(GLContextListener listener) {
        listeners.remove(listener);
    }

    /**
     * 全リスナーへコンテキストの再生成を通知する
     */
    public void notifyCreated() {
        // listeners becomes null in finalize, and this guard then turns the call into a no-op.
        if(listeners == null) return;
        // Iterating a ConcurrentHashMap key set tolerates listeners being added or removed during
        // the loop.
        for(Object keyObj : listeners.keySet()) {
            GLContextListener key = (GLContextListener)keyObj;
            GLContextListener existed = (GLContextListener)listeners.get(key);
            existed.onContextRecreated();
        }
    }
    /**
     * 全リスナーのonContextResumedを呼ぶ
     */
    public void notifyDestroyed() {
        if(listeners == null) return;
        for(Object keyObj : listeners.keySet()) {
            GLContextListener key = (GLContextListener)keyObj;
            GLContextListener existed = (GLContextListener)listeners.get(key);
            // Each registered listener gets onContextResumed here, not a separate destruction
            // callback.
            existed.onContextResumed();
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
            GlUtils.throwRuntime("GLOnsurfaceCreatedListenerList", "finalize error.");
        } finally {
            // Clears and drops the map even when super.finalize fails.
            this.listeners.clear();
            this.listeners = null;
        }
    }
}
