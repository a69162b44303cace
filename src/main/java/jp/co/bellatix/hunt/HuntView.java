/*
 * A GL surface view for one hunt area, built by the create factory from two CSV tables and driven
 * by a HuntScene. Touches are copied into a lock-guarded list and flushed on the GL thread through
 * queueEvent. Scene callbacks such as onStart, onEvent and onShot hand their work to short-lived
 * threads that post back to the handler created with the view. The EffectLayout in mapView holds
 * the touch overlay until an effect starts. release clears this state, and the tasks posted back
 * to the handler check mapView for null.
 */
package jp.co.bellatix.hunt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.TutorialLayout;
import jp.co.bellatix.gl.BasicGLSurfaceView;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

import java.util.ArrayList;

@SuppressLint(value={"ViewConstructor"})
class HuntView extends BasicGLSurfaceView implements Updatable, EffectCallback, HuntEventListener {
    private TouchOverlayView container;
    EffectLayout mapView;
    // Created on the thread that builds the view, and the worker-thread tasks post their work back
    // through it.
    Handler handler;
    // Holds copies of touch events waiting for the GL thread; additions are guarded by eventLock,
    // and release recycles every remaining copy.
    ArrayList<MotionEvent> pendingEvents;
    final Object eventLock;
    EventCallback listener;
    HuntScene hunt;
    private TileSet tileSet;

    static {
        APKExpansionFilesDownloaderActivitya.initialize();
    }

    private HuntView(Context context, HuntScene hunt) {
        super(context, hunt);
        this.handler = new Handler();
        this.pendingEvents = new ArrayList<MotionEvent>();
        this.eventLock = new Object();
        this.listener = null;
        this.hunt = hunt;
        this.container = new TouchOverlayView(this, context);
    }

    // Reads the layout from "i_hunt_area.csv" and the area row from "hunt_area.csv", where the row
    // is keyed by the area id as a decimal string. It then sets the static HuntTarget tuning and
    // builds the scene, the view and the effect layout. The row columns used are 2 for the name, 3
    // and 4 for the map size, 5 and 6 for the column and row counts, 7 for the effect name and 8
    // to 10 for the tuning. A missing row or a malformed number throws.
    public static HuntView create(Context context, int areaId, int difficulty, boolean enabled, GuardianInfoList firstGuardians, GuardianInfoList secondGuardians) {
        TutorialLayout layout = new TutorialLayout("i_hunt_area.csv");
        Rect mapRect = layout.getBounds("hunt_map");
        float scale = layout.getScaledValue("hunt_map");
        String[] row = (String[]) CsvLoader.loadCsvAsMap("hunt_area.csv").get(String.format("%d", Integer.valueOf(areaId)));
        String areaName = row[2];
        float mapWidth = Float.parseFloat(row[3]);
        float mapHeight = Float.parseFloat(row[4]);
        int columns = Integer.parseInt(row[5]);
        int rows = Integer.parseInt(row[6]);
        String effectName = row[7];
        GlUtils.logInfo("TARGET", new StringBuilder("敵の移動速度=").append(Float.parseFloat(row[8])).toString());
        GlUtils.logInfo("TARGET", new StringBuilder("敵のダッシュの移動速度=").append(Float.parseFloat(row[9])).toString());
        GlUtils.logInfo("TARGET", new StringBuilder("一撃必殺=").append(Float.parseFloat(row[10])).toString());
        // Columns 8 and 9 are divided by 2.2; for example, a value of 4.4 gives 2.0.
        HuntTarget.setTimeScale(Float.parseFloat(row[8]) / 2.2f);
        HuntTarget.setMaxSpeed(Float.parseFloat(row[9]) / 2.2f);
        // Column 10 is parsed as a float for the log above but must be an integer here, so a value
        // such as "5.0" throws. A value of 5 gives a max delay of 3.
        HuntTarget.setMaxDelay((int) (Integer.parseInt(row[10]) - 2f));
        // Difficulty 0 selects the first set of random ranges, and any other value selects the
        // second set.
        if(difficulty == 0) {
            HuntTarget.setRandomRanges(1800, 600, 1500);
        }
        else {
            HuntTarget.setRandomRanges(2400, 1200, 2400);
        }

        HuntTarget.setSlowMode(false);
        HuntTarget.setShowEffects(false);
        // The scaled size is truncated to whole pixels. For example, a width of 1000 at scale 0.75
        // gives 750, and with 10 columns the tile width is 75.
        float scaledWidth = (int) (mapWidth * scale);
        float scaledHeight = (int) (mapHeight * scale);
        HuntScene scene = new HuntScene(context, layout, areaId, difficulty, scale, areaName, (int) scaledWidth, (int) scaledHeight, mapRect.width(), mapRect.height(), (int) (scaledWidth / columns), (int) (scaledHeight / rows), enabled, firstGuardians, secondGuardians);
        HuntView view = new HuntView(context, scene);
        view.mapView = new EffectLayout(context, effectName, view);
        scene.setListener(view);
        // The touch overlay stays inside the effect layout until onEffectStart removes it.
        view.mapView.addView(view.container);
        return view;
    }

    // Copies the event with MotionEvent.obtain because the framework recycles the original after
    // dispatch, then schedules a flush on the GL thread. eventLock guards the list, because
    // additions happen on the caller's thread while the flush runs on the GL thread.
    void queueTouch(MotionEvent event) {
        synchronized(this.eventLock) {
            this.pendingEvents.add(MotionEvent.obtain(event));
        }

        this.queueEvent(new FlushEventsRunnable(this));
    }

    // Accessor used by other classes of this package to reach queueTouch.
    static void access$200(HuntView view, MotionEvent event) {
        view.queueTouch(event);
    }

    private void queueUpdate() {
        this.queueEvent(new NotifyUpdateRunnable(this));
    }

    @Override
    public void onStart() {
        // The music starts later on the handler's thread rather than inside this callback.
        new Thread(new BgmStartTask(this)).start();
    }

    @Override
    public void onEvent(String eventName) {
        // PaymentTask forwards the event name to ScriptEventView.onTutorialHit on the handler's
        // thread.
        new Thread(new PaymentTask(this, eventName)).start();
    }

    public void setListener(EventCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onShot(TileSet tileSet) {
        // Stored before the effect is requested, so getTileSet returns this set from then on.
        this.tileSet = tileSet;
        new Thread(new PrepareTask(this)).start();
    }

    public void queueMessage(String message) {
        this.queueEvent(new NotifyStringRunnable(this, message));
    }

    @Override
    public boolean shouldRegister() {
        return false;
    }

    // Drops the listener first so that no onDown fires during teardown, then releases the effect
    // layout, disposes the GL view and recycles the queued touch copies. Afterwards pendingEvents
    // is null, so queueTouch must not be called on a released view.
    @Override
    public synchronized void release() {
        this.listener = null;
        if(this.mapView != null) {
            this.mapView.release();
        }

        this.mapView = null;
        super.dispose();
        this.handler = null;
        this.container = null;
        this.hunt = null;
        // These are copies made by MotionEvent.obtain, so this view owns them and must recycle
        // them.
        for(MotionEvent event : this.pendingEvents) {
            event.recycle();
        }

        this.pendingEvents = null;
    }

    @Override
    public void onEnd() {
        new Thread(new ControllerPostRunnable(this)).start();
    }

    @Override
    public void onEffectStart() {
        // Detaches the touch overlay from the effect layout and then queues an update on the GL
        // thread.
        this.mapView.removeView(this.container);
        this.queueUpdate();
    }

    @Override
    public void onEffectEnd() {
        // Forwards the end of the effect as onDown only while a listener is set, and release sets
        // the listener to null.
        if(this.listener != null) {
            this.listener.onDown();
        }
    }

    public TileSet getTileSet() {
        return this.tileSet;
    }

    public View getMapView() {
        return this.mapView;
    }

    public void queueReset() {
        this.queueEvent(new NotifyEndRunnable(this));
    }
}
