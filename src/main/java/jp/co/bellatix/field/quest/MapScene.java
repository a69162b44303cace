/*
 * Renders the area map chosen by the AreaMap save variable: a whole-map ETC1 texture plus optional
 * tiles, quest markers read from mapsymbol.csv, and an overlay renderer for script effects.
 * onSurfaceReady builds the renderer, calls refreshMap and then reports onReady. Each frame,
 * onPreRender advances the TouchScrollController, moves the map view to the scroll offset and adds
 * tiles that have become ready; onPostDraw then draws the markers, reports onComplete once after
 * each refreshMap, and draws the overlay. MapGLView calls refreshMap, dispatchTouch and the symbol
 * methods through tasks queued on the GL thread.
 */
package jp.co.bellatix.field.quest;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.commu.friend2.AreaMapView;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.PatchManager;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.bellatix.gl.AbstractGLShader;
import jp.co.bellatix.gl.ETC1Texture;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.IntSize;
import jp.co.bellatix.gl.TextureShader;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.gesture.TouchScrollController;
import jp.co.bellatix.hunt.HuntClickListener;
import jp.co.bellatix.view.GlUtils;

final class MapScene extends GLRenderer implements Updatable, HuntClickListener {
    private static final String TAG = MapScene.class.getSimpleName();

    /**
     * Reads scaled layout values from i_map.csv; it supplies mapScale and is passed to markers. It
     * is released and nulled in release.
     */
    private TutorialLayout csvReader;
    private HashMap mapData;
    /**
     * Overlay renderer for effects; null until onSurfaceReady, and drawn after the markers each
     * frame.
     */
    GLTexture renderer;
    /**
     * QuestMarker instances in draw order; dispatchTouch tests them from the end backwards.
     */
    private ArrayList symbols = new ArrayList();
    /**
     * Area number last loaded; -1 makes the first refreshMap load unless AreaMap itself is -1.
     */
    private int currentArea = -1;
    private Rect viewport;
    /**
     * Set by refreshMap and cleared by the next onPostDraw, which then fires onComplete once.
     */
    private boolean dirty = false;
    private MapSceneListener listener;
    /**
     * Collects map tiles queued by loadMap; onPreRender turns the ready ones into textures.
     */
    private QuestMarkerManager effects = new QuestMarkerManager();
    private float mapScale;
    private TouchScrollController touchHandler = new TouchScrollController(RootViewController.getAppContext());
    /**
     * Full scaled map size from loadMap; markers are placed against its width and height.
     */
    private Rect mapBounds;

    // Shows script effects on this scene's renderer
    private ResponseListener paymentListener = new MapPaymentListener(this);

    /**
     * Drops the shared script listener, the marker objects and the CSV reader before the GL base
     * release; listener and csvReader are nulled last.
     */
    @Override
    public void release() {
        GlUtils.requestGc(this.effects);
        GlUtils.requestGc(this.touchHandler);
        if (this.csvReader != null) {
            this.csvReader.release();
        }
        ScriptEventView.obtain().setEventScriptEffectListener(null);
        this.clearSymbols();
        super.release();
        this.csvReader = null;
        this.listener = null;
    }

    public MapScene(Context context, Rect rect) {
        super(context, rect);
        csvReader = new TutorialLayout("i_map.csv");
        touchHandler.setInverted(true);
        this.viewport = rect;
    }

    /**
     * Rebuilds the map view for the current area from its mapData row: column 2 is the image
     * prefix, 3 and 4 are the base width and height, and 5 and 6 are the tile counts across and
     * down.
     */
    private void loadMap() {
        GlUtils.logInfo("EventScript", "resetMapView");
        mapScale = csvReader.getScaledValue("map");
        int mapNumber = SaveDataManager.getInstance().getIntVariable("AreaMap");
        String str = String.format("%d", mapNumber);
        // Keys are the area number as a decimal string; for example, area 7 looks up "7".
        String row[] = (String[]) mapData.get(str);
        // With no row, nothing is added, though mapScale has already been updated.
        if (row == null) {
            return;
        }

        String prefix = row[2];
        float baseWidth = Float.parseFloat(row[3]);
        float baseHeight = Float.parseFloat(row[4]);
        int rows = Integer.parseInt(row[5]);
        int cols = Integer.parseInt(row[6]);

        // Dividing by the count and multiplying back gives baseWidth × mapScale up to float
        // rounding; for example, 1024 × 1.5 = 1536.
        float totalWidth = (baseWidth * mapScale) / (float) rows * rows;
        float totalHeight = (baseHeight * mapScale) / (float) cols * cols;

        mapBounds = new Rect(0, 0, (int) totalWidth, (int) totalHeight);

        GLView mapView = new GLView();
        mapView.setViewRect(0.0f, 0.0f, totalWidth, totalHeight);
        addNamedView(mapView, "map_image");

        if (mapNumber != AreaMapView.defaultMapNumber) {
            effects.clearAll();
        }

        // When cols is 1 and rows is at least 1, no tiles are queued and the whole-map .pkm
        // texture is the only image.
        if (rows >= 1 && cols == 1) {
            // no tiles to enqueue
        } else {
            effects.setBounds(touchHandler.getContentBounds());

            // Tiles split the width into rows columns and the height into cols rows. For example,
            // rows 3 and cols 2 on a 1536×1024 map give 512×512 tiles named prefix_0_0 to
            // prefix_2_1, with tile 2,1 at left 1024, top 512.
            for (int col = 0; col != rows; col++) {
                for (int row2 = 0; row2 < cols; row2++) {
                    float tileW = totalWidth / (float) rows;
                    float tileH = totalHeight / (float) cols;
                    float left = col * tileW;
                    float top = row2 * tileH;
                    try {
                        effects.enqueue(
                            String.format("%s_%d_%d.png", prefix, col + 0, row2 - 0),
                            left, top, tileW, tileH,
                            (int) tileW, (int) tileH);
                    } catch (Exception e) {
                        GlUtils.logError(TAG, e);
                    }
                }
            }
        }

        // The whole-map texture is added for every area that has a row, sized to the scaled map;
        // if it fails, the error is logged and tiles can still appear.
        try {
            String filename = String.format("%s.pkm", prefix);
            ETC1Texture texture = new ETC1Texture(new PatchManager().resolvePatchPath(filename));
            texture.setSize(new IntSize((int) totalWidth, (int) totalHeight));
            mapView.addNamedView(texture, "map_image");
        } catch (Exception e) {
            GlUtils.logError(TAG, e);
        }
    }

    /**
     * Collects mapsymbol.csv rows whose first column equals the current area number as text;
     * reading starts at index 1, so row 0 is never matched.
     */
    private ArrayList loadSymbolRows() {
        int mapNumber = SaveDataManager.getInstance().getIntVariable("AreaMap");
        ArrayList result = new ArrayList(APKExpansionFilesDownloaderActivitya.initialCapacity);
        ArrayList csv = CsvLoader.loadCsv("mapsymbol.csv");
        String targetMap = String.valueOf(mapNumber);
        for (int i = 1; i < csv.size(); i++) {
            String[] row = (String[]) csv.get(i);
            if (targetMap.equals(row[0])) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * Replaces all markers for the current area, then highlights the one named by NextSymbol.
     */
    private void rebuildSymbols() {
        clearSymbols();

        SaveDataManager manager = SaveDataManager.getInstance();
        ArrayList symbolRows = loadSymbolRows();
        GlUtils.requestGc((Object) this);

        int battleSymbol = manager.getIntVariable("BattleSymbol");

        Iterator it = symbolRows.iterator();
        while (it.hasNext()) {
            String[] row = (String[]) it.next();
            // A marker is hidden unless BattleSymbol is positive and equals the number after the
            // first two characters of column 1; for example, "xx12" is shown only when
            // BattleSymbol is 12.
            boolean hidden = battleSymbol <= 0 || Integer.parseInt(row[1].substring(2)) != battleSymbol;
            QuestMarker marker = QuestMarker.create(csvReader, row, mapBounds.width(), mapBounds.height(), mapScale, this, hidden);
            if (marker != null) {
                symbols.add(marker);
            }
        }

        int next = manager.getIntVariable("NextSymbol");
        GlUtils.logInfo(TAG, "resetSymbolView.nextSymbol = " + next);
        updateSymbolState(next);
    }

    private void clearSymbols() {
        Iterator it = symbols.iterator();
        while (it.hasNext()) {
            GlUtils.requestGc((QuestMarker) it.next());
        }
        this.symbols.clear();
    }

    /**
     * Views are removed, and map and markers rebuilt, only when the area number changed; dirty is
     * set either way.
     */
    public void refreshMap() {
        int mapNumber = SaveDataManager.getInstance().getIntVariable("AreaMap");
        // currentArea is updated only after loading returns, so an exception while loading leaves
        // it unchanged and the next call tries again.
        if (currentArea != mapNumber) {
            removeAllViews();
            this.getTextureView().beginOpacityMode();
            loadMap();
            this.rebuildSymbols();
            this.getTextureView().endOpacityMode();
            currentArea = mapNumber;
        }
        this.dirty = true;
    }

    /**
     * Gives the main quest icon to the first marker matching nextSymbol; 0 or no match changes
     * nothing.
     */
    public void updateSymbolState(int nextSymbol) {
        if (nextSymbol == 0) {
            return;
        }
        Iterator it = this.symbols.iterator();
        while (it.hasNext()) {
            QuestMarker marker = (QuestMarker) it.next();
            if (marker.differsFrom(nextSymbol)) {
                continue;
            }
            marker.showMainQuestIcon(this.csvReader);
            return;
        }
    }

    /**
     * Applies color as the state of the first marker matching symbolId; ids of 0 or below are
     * ignored.
     */
    public void applySymbolState(int symbolId, int color) {
        if (symbolId <= 0) {
            return;
        }
        Iterator it = this.symbols.iterator();
        while (it.hasNext()) {
            QuestMarker marker = (QuestMarker) it.next();
            if (marker.differsFrom(symbolId)) {
                continue;
            }
            marker.setState(color);
            return;
        }
    }

    public void scrollTo(int x, int y, long duration) {
        this.touchHandler.scrollTo(x, y, duration);
    }

    /**
     * Scrolls so the symbol's center sits in the middle of the content bounds; for example, a
     * center of 800,600 with bounds of 400×300 scrolls to 600,450. An unknown id uses point 0,0.
     */
    public void scrollToSymbol(int symbolId, long duration) {
        Point p = getSymbolPoint(symbolId);
        int halfW = (int) -this.touchHandler.getContentBounds().width() / 2;
        int halfH = (int) -this.touchHandler.getContentBounds().height() / 2;
        p.offset(halfW, halfH);
        scrollTo(p.x, p.y, duration);
    }

    public void setMapData(HashMap mapData) {
        this.mapData = mapData;
    }

    /**
     * Requires onSurfaceReady to have set renderer.
     */
    public void addMapView(GLView view) {
        renderer.addView2(view);
    }

    public void setListener(MapSceneListener listener) {
        this.listener = listener;
    }

    /**
     * Matches the touched view by identity. A match reports its index and step count only when a
     * listener is set, RootViewController is not busy and ScriptEventView is idle; otherwise the
     * touch is dropped.
     */
    @Override
    public void onTouched(View selected) {
        Iterator it = symbols.iterator();
        while (it.hasNext()) {
            QuestMarker marker = (QuestMarker) it.next();
            if (marker != selected) {
                continue;
            }
            if (this.listener != null && RootViewController.isBusy() == false) {
                if (ScriptEventView.obtain().isIdle()) {
                    listener.onMove(marker.getIndex(), marker.getStepCount());
                }
            }
            break;
        }
    }

    /**
     * Returns the center of the first matching marker's hit rect, or 0,0 when none matches.
     */
    public Point getSymbolPoint(int symbolId) {
        Point result = new Point(0, 0);
        Rect bounds = new Rect();
        Iterator it = this.symbols.iterator();
        while (it.hasNext()) {
            QuestMarker marker = (QuestMarker) it.next();
            if (marker.differsFrom(symbolId)) {
                continue;
            }
            marker.computeHitRect(bounds, false);
            result.x = bounds.left + bounds.width() / 2;
            result.y = bounds.top + bounds.height() / 2;
            GlUtils.logInfo("MAP_DEBUG", "!! HIT symbol name=" + marker.questId + " filename=" + marker.imageFile);
            return result;
        }
        return result;
    }

    public RectF getTouchLocalRect() {
        return this.touchHandler != null ? this.touchHandler.getContentBounds() : null;
    }

    public void setTouchLocalRect(RectF mapRect) {
        if (this.touchHandler != null) {
            this.touchHandler.setContentBounds(mapRect);
        }
    }

    /**
     * Markers take the map view's transform so they move with the scroll; the overlay renderer is
     * drawn after them, so effects lie over the markers.
     */
    @Override
    public void onPostDraw(AbstractGLShader shader, float[] mvpMatrix, float acpect) {
        // Iterate over all QuestMarker symbols and invoke their GL render method
        Iterator<QuestMarker> iter = symbols.iterator();
        while (iter.hasNext()) {
            iter.next().drawSprite((TextureShader) shader, ((GLView) this.getNamedView("map_image")).getTransformMatrix());
        }

        // Consuming the flag makes onComplete fire once per refreshMap call, after that frame's
        // markers are drawn.
        if (this.dirty) {
            this.dirty = false;
            if (this.listener != null) {
                this.listener.onComplete();
            }
        }
        this.renderer.draw(shader, mvpMatrix, acpect);
    }

    private long lastFrameTime = 0;

    /**
     * Feeds every event to the scroll controller first, then hands it to the top-most marker under
     * it; returns false when a marker took it and true otherwise.
     */
    public boolean dispatchTouch(MotionEvent e) {
        this.touchHandler.onTouchEvent(e);

        // Extract pointer index from action bits (high 8 bits: 0x0000ff00)
        int action = e.getAction();
        // For example, action 0x0105 yields index 1; the value passed on is the pointer id at that
        // index.
        int pointerIndex = e.getPointerId((action & 0xff00) >> 8);

        int count = e.getPointerCount();
        // Try multi-pointer query first, fall back to single-pointer query
        int touchX;
        int touchY;
        try {
            touchX = (int) e.getX(pointerIndex);
            touchY = (int) e.getY(pointerIndex);
        } catch (Exception ex) {
            touchX = (int) e.getX();
            touchY = (int) e.getY();
        }

        // Translate by current scroll offset
        int worldX = (int) (touchX + this.touchHandler.getContentBounds().left);
        // For example, a touch at 100,50 with content bounds at left 300, top 200 becomes world
        // point 400,250.
        int worldY = (int) (touchY + this.touchHandler.getContentBounds().top);

        // Iterate symbols in reverse order (top-most rendered last = first hit tested)
        int index = this.symbols.size() - 1;
        while (index >= 0) {
            QuestMarker marker = (QuestMarker) this.symbols.get(index);
            // The marker is given the scroll offset before it handles the touch in world
            // coordinates.
            if (marker.hitTest(worldX, worldY)) {
                // Dispatch the touch to this marker and stop propagation
                marker.setTouchPosition(this.touchHandler.getContentBounds().left, this.touchHandler.getContentBounds().top);
                marker.handleTouch(action, pointerIndex, count, worldX, worldY);
                return false;
            }
            index--;
        }
        return true;
    }

    public void setTouchWorldRect(RectF lockedArea) {
        if (this.touchHandler != null) {
            this.touchHandler.setLimitBounds(lockedArea);
        }
    }

    @Override
    public void onPreRender() {
        // Seeding lastFrameTime on the first frame makes that frame's delta 0 rather than the
        // whole epoch time.
        if (this.lastFrameTime == 0) {
            this.lastFrameTime = System.currentTimeMillis();
        }
        long now = System.currentTimeMillis();
        long deltaTime = now - this.lastFrameTime;
        this.lastFrameTime = now;

        if (this.touchHandler != null) {
            this.touchHandler.update(deltaTime);
        }

        // Position the named map image view at scroll offset
        GLView mapView = (GLView) this.getNamedView("map_image");
        if (mapView != null) {
            mapView.setPositionXY(
                -this.touchHandler.getContentBounds().left,
                -this.touchHandler.getContentBounds().top);

            // Each ready tile becomes an ETC1Texture named after its entry, with its UV rect taken
            // from the entry's position and size; a tile that throws is skipped so the rest still
            // load.
            if (this.effects.hasReady()) {
                Iterator it = this.effects.drainReady().iterator();
                while (it.hasNext()) {
                    MarkerEntry entry = (MarkerEntry) it.next();
                    try {
                        ETC1Texture texture = new ETC1Texture(entry.name);
                        texture.setUVRect((int) entry.x, (int) entry.y, (int) entry.width, (int) entry.height);
                        mapView.addNamedView(texture, entry.name);
                    } catch (Exception e) {
                        // skip per-tile exceptions
                    }
                }
            }
        }
        super.onPreRender();
    }

    /**
     * The renderer is first built from viewport, then replaced after refreshMap by a transparent
     * one-pixel texture stretched over screenRect; if that replacement throws, the first one
     * stays.
     */
    @Override
    public void onSurfaceReady() {
        super.onSurfaceReady();

        this.renderer = new GLTexture(this.viewport);
        this.refreshMap();

        try {
            this.renderer = new GLTexture(GlUtils.createSinglePixelBitmap(Color.argb(0, 0, 0, 0)));
            this.renderer.setBoundsRect(this.screenRect);
        } catch (Exception e) {
            GlUtils.logError(TAG, e);
        }

        // onReady is reported only after the first refreshMap has returned.
        if (this.listener != null) {
            this.listener.onReady();
        }
    }
}
