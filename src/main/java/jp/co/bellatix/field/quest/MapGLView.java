/*
 * Hosts a MapScene on a GL surface and carries calls from the UI thread to the GL thread. Each
 * public queue method wraps its arguments in a small Runnable passed to queueEvent, and that
 * Runnable calls back into the scene; touch events are copied into a locked list and drained on
 * the GL thread by TouchFlushTask. Scene callbacks go on to the MapEventListener: onReady sets
 * paused and reports onPause, onComplete reports onResume, and onMove passes straight through.
 * Views are built with create, which wires the scene to this view before returning it.
 */
package jp.co.bellatix.field.quest;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.bellatix.gl.BasicGLSurfaceView;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.Updatable;

public final class MapGLView extends BasicGLSurfaceView implements Updatable, MapSceneListener {
    static {
        APKExpansionFilesDownloaderActivitya.init();
    }

    static final String TAG = MapGLView.class.getSimpleName();

    /**
     * Set to null by release; queued tasks read view.scene only when they run.
     */
    MapScene scene;
    /**
     * Holds copies of touch events; the UI thread adds and the GL thread drains, so both lock on
     * the list itself.
     */
    private ArrayList pendingEvents = new ArrayList();
    /**
     * Becomes true in onReady; TouchFlushTask only drains touches while it is true.
     */
    boolean paused;
    private MapEventListener sceneListener;
    // Runs script effects on the GL thread
    private ResponseListener paymentListener = new PaymentEventRelay(this);

    private MapGLView(Context context, GLRenderer logic) {
        super(context, logic);
        this.paused = false;
        this.sceneListener = null;
        this.scene = (MapScene) logic;
        // Routes script effects through the relay so they run on the GL thread; release removes
        // it.
        ScriptEventView.obtain().setEventScriptEffectListener(paymentListener);
    }

    /**
     * The scene gets this view as its listener, and gets the map data, before its surface exists,
     * so its later onReady reaches this view.
     */
    public static MapGLView create(Context context, MapEventListener listener, HashMap mapData) {
        MapScene logic = new MapScene(context, RootViewController.getScreenRect());
        MapGLView view = new MapGLView(context, logic);
        logic.setListener(view);
        logic.setMapData(mapData);
        view.sceneListener = listener;
        return view;
    }

    /**
     * MotionEvent.obtain copies the event because the framework may recycle the original once
     * onTouchEvent returns.
     */
    private void enqueueTouch(MotionEvent e) {
        synchronized (this.pendingEvents) {
            this.pendingEvents.add(MotionEvent.obtain(e));
        }
    }

    /**
     * Dispatches the copies in arrival order, recycles each one, then empties the list.
     */
    final void flushPendingEvents() {
        synchronized (this.pendingEvents) {
            Iterator it = this.pendingEvents.iterator();
            while (it.hasNext()) {
                MotionEvent e = (MotionEvent) it.next();
                this.scene.dispatchTouch(e);
                e.recycle();
            }
            this.pendingEvents.clear();
        }
    }

    @Override
    public void onReady() {
        this.paused = true;
        if (this.sceneListener != null) {
            this.sceneListener.onPause();
        }
    }

    public void queueSymbolState(int nextSymbol) {
        queueEvent(new SceneIndexTask(this, nextSymbol));
    }

    @Override
    public void onMove(int symbolId, int color) {
        if (this.sceneListener != null) {
            this.sceneListener.onMove(symbolId, color);
        }
    }

    public void queueScrollToSymbol(int symbolId, long duration) {
        queueEvent(new SceneLongTask(this, symbolId, duration));
    }

    public void queueSymbolPair(int symbolId, int color) {
        queueEvent(new ScenePairTask(this, symbolId, color));
    }

    @Override
    public void onComplete() {
        if (this.sceneListener != null) {
            this.sceneListener.onResume();
        }
    }

    @Override
    public synchronized void release() {
        ScriptEventView.obtain().setEventScriptEffectListener(null);
        this.scene = null;
        super.dispose();
        this.sceneListener = null;
    }

    public void queueTimedSymbol(int x, int y) {
        queueEvent(new SceneTimeTask(this, x, y));
    }

    public void queueRefresh() {
        queueEvent(new SceneShowTask(this));
    }

    public boolean isPaused() {
        return this.paused;
    }

    public RectF getTouchLocalRect() {
        return scene.getTouchLocalRect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event queues its own flush task; a later task may find the list already emptied by
        // an earlier one.
        enqueueTouch(event);
        queueEvent(new TouchFlushTask(this));
        return true;
    }

    public void setTouchLocalRect(RectF mapRect) {
        scene.setTouchLocalRect(mapRect);
    }

    public void setTouchWorldRect(RectF lockedArea) {
        scene.setTouchWorldRect(lockedArea);
    }
}
