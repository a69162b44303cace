/*
 * Draws a tiled map in two modes chosen by updateScopeMode. With scopeMode off, update() renders a
 * whole-map sprite into an offscreen framebuffer and scales it by a scope mask's alpha, while
 * draw() paints that sprite at the origin and fading markers around each target. With scopeMode
 * on, update() only advances the per-target marker layers and draw() paints the tile grid picked
 * by setCameraPosition. load() must run before setCameraPosition, update or draw, because it sets
 * the tile counts, sprites and framebuffer they read. setTargetManager must add one marker layer
 * per target before updateLayers reads the layers by index, and release() disposes every GL object
 * load() made.
 */
package jp.co.bellatix.hunt;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.SoundManager;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.DrawableIds;
import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.FramebufferRenderer;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.IntSize;
import jp.co.bellatix.gl.TextureShader;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.gl.ViewportTexture;
import jp.co.bellatix.view.GlUtils;

final class HuntMapView implements Updatable
  {
    private int tileWidth;
    private GLRenderer renderer;
    /**
     * True while draw() paints the tile grid; false while the whole-map sprite, its framebuffer
     * pass and the target markers are used.
     */
    boolean scopeMode;
    /**
     * Shader program for the map draw in update()'s offscreen pass; it is the last object load()
     * creates.
     */
    TextureShader effectPool;
    /**
     * Texture view over the framebuffer's colour texture, sized to it and registered as the
     * framebuffer's listener in load().
     */
    ViewportTexture overlay;
    int frameIndex;
    final HuntScene owner;
    private int tileHeight;
    private GLTexture mapSprite;
    private FramebufferRenderer camera;
    /**
     * One HuntTargetPoint per target, appended by setTargetManager; entry i is paired with
     * owner.targets.targets[i].
     */
    private ArrayList layers;
    
    private GLTexture scopeSprite;
    /**
     * Tile textures keyed "map" + (columnCount * i + j) for tile column i and row j, filled by
     * load().
     */
    private HashMap tiles;
    /**
     * Number of tiles needed to cover the screen on each axis, plus one for a tile that is only
     * partly shown once the view is scrolled.
     */
    public int tileCountX;
    public int tileCountY;
    /**
     * Tile indexes to draw, one slot per on-screen tile; -1 marks a slot past the map's edge.
     * Filled by setCameraPosition.
     */
    public int[] visibleColumns;
    public int[] visibleRows;
    /**
     * Pixel sizes (X width, Y height) of the two marker sprites, read in load() and passed to
     * every layer's layout().
     */
    private int outMarkX1;
    private int outMarkY1;
    private int outMarkX2;
    private int outMarkY2;
    private int mapWidth;
    private int mapHeight;
    /**
     * rowCount counts tiles across the map width (mapWidth / tileWidth) and columnCount counts
     * tiles down its height; both stay 0 until load().
     */
    private int rowCount;
    private int columnCount;
    /**
     * Shader used only for the scope-mask draw in update().
     */
    private TextureShader batch;
    private GLTexture outMarkSprite1;
    private GLTexture outMarkSprite2;
    private String mapFilePrefix;
    int screenWidth;
    int screenHeight;
    int scopeOffset;
    float scopeAlpha;
    
    public HuntMapView(final HuntScene owner, final String mapFilePrefix, final int mapWidth, final int mapHeight, final int screenWidth, final int screenHeight, final int tileWidth, final int tileHeight, final GLRenderer renderer) {
        this.owner = owner;
        this.tiles = new HashMap();
        this.layers = new ArrayList();
        this.mapFilePrefix = mapFilePrefix;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.renderer = renderer;
        // The counts use the renderer's screen size, not the screenWidth argument. Example: a 1280
        // px screen with 512 px tiles gives ceil(2.5) + 1 = 4 columns.
        this.tileCountX = (int)Math.ceil(GLRenderer.getScreenWidth() / (double)this.tileWidth) + 1;
        this.tileCountY = (int)Math.ceil(GLRenderer.getScreenHeight() / (double)this.tileHeight) + 1;
        this.visibleColumns = new int[this.tileCountX];
        this.visibleRows = new int[this.tileCountY];
    }
    
    /**
     * Needs load() first: until then rowCount and columnCount are 0, so both loops do nothing, and
     * mapSprite is still null.
     */
    void setCameraPosition(int tileX, int tileY) {
        GLRenderer.setLookAtXY(tileX, tileY);
        
        // Finds the first tile column whose right edge is at or past tileX, then fills
        // visibleColumns with it and the tileCountX - 1 columns after it. Example: with 512 px
        // tiles, tileX 700 skips column 0 (700 > 512) and starts at column 1, giving 1, 2, 3, 4,
        // with any index at or beyond rowCount stored as -1. If tileX lies past every column,
        // visibleColumns keeps its old contents.
        for (int i = 0; i < this.rowCount; i++) {
            final int n = i * this.tileWidth;
            if (tileX > n + this.tileWidth) {
                continue;
            }
            for (int j = 0; j < this.tileCountX; j++) {
                int n2;
                if (i + j < this.rowCount) {
                	n2 = i + j;
                }
                else {
                	n2 = -1;
                }
                this.visibleColumns[j] = n2;
            }
            break;
        }
        
        // The same search runs down the map for tileY and fills visibleRows.
        for (int k = 0; k < this.columnCount; k++) {
            final int n3 = this.tileHeight * k;
            if (tileY > n3 + this.tileHeight) {
                continue;
            }
            for (int l = 0; l < this.tileCountY; l++) {
                int n4;
                if (k + l < this.columnCount) {
                	n4 = k + l;
                }
                else {
                	n4 = -1;
                }
                this.visibleRows[l] = n4;
            }
            break;
        }
        final int halfWidth = this.tileWidth / 2;
        final int halfHeight = this.tileHeight / 2;
        // The whole-map sprite's UV window moves by one factor on both axes, taken from the width.
        // Example: 512 px tiles and map width 4096 give f = 256 / 4096 = 0.0625, so tileX 700 puts
        // the UV origin x at 43, with a window of halfWidth by halfHeight.
        final float f = (float)halfWidth / this.mapWidth;
        this.mapSprite.setUVRect((int)(tileX * f), (int)(tileY * f), halfWidth, halfHeight);
        mapSprite.updateVertices2();
    }
    
    /**
     * Advances every target's marker layer by n, then lays each one out against its target; all
     * updates finish before any layout. Both loops run to the target count, so layers must hold at
     * least that many entries.
     */
    private void updateLayers(final long n) {
        for (int n2 = this.owner.targets.targets.length, i = 0; i < n2; i++) {
        	((HuntTargetPoint)this.layers.get(i)).update(n);
        }
        for (int n3 = this.owner.targets.targets.length, j = 0; j < n3; j++) {
            // Layout receives owner.map's screen and map sizes and the two marker-sprite sizes
            // cached by load().
            final HuntTarget huntTarget = this.owner.targets.targets[j];
            ((HuntTargetPoint)this.layers.get(j)).layout(huntTarget, owner.map.screenWidth, owner.map.mapWidth, owner.map.screenHeight, owner.map.mapHeight, this.outMarkX1, this.outMarkY1, this.outMarkX2, this.outMarkY2);
        }
    }
    
    /**
     * Draws up to three fading effects per active layer, all timed from its elapsed value: a mark
     * while elapsed is under 2000, a growing ring while it is under 1400, and a second ring while
     * it is between 400 and 1600.
     */
    private void drawOutmarks(final TextureShader textureShader, final float[] array) {
        // Upper bound for the ring and echo alpha; the mark's alpha is only clamped to the 0 to
        // 255 range.
        int n = APKExpansionFilesDownloaderActivitya.alphaLimit;
        for (int size = this.layers.size(), i = 0; i < size; i++) {
            final HuntTargetPoint huntTargetPoint = (HuntTargetPoint)this.layers.get(i);
            if (huntTargetPoint.active) {
                if (huntTargetPoint.elapsed < 2000.0f) {
                    // Alpha falls from 255 as the interpolator goes from 0 to 1; the clamps below
                    // keep it within 0 to 255 even if the interpolator leaves that range.
                    huntTargetPoint.markAlpha = 255 - (int)(huntTargetPoint.interpolator.getInterpolation(huntTargetPoint.elapsed / 2000.0f) * 255.0f);
                	if (huntTargetPoint.markAlpha < 0.0f) {
                		huntTargetPoint.markAlpha = 0.0f;
                	}
                    if (255.0f < huntTargetPoint.markAlpha) {
                    	huntTargetPoint.markAlpha = 255.0f;
                    }
                    // The mark is centred on the layer's point at its fixed size; markRect is
                    // shared and gets overwritten by the ring below.
                    huntTargetPoint.markRect.left = huntTargetPoint.x - huntTargetPoint.markWidth / 2;
                    huntTargetPoint.markRect.top = huntTargetPoint.y - huntTargetPoint.markHeight / 2;
                    huntTargetPoint.markRect.right = huntTargetPoint.markRect.left + huntTargetPoint.markWidth;
                    huntTargetPoint.markRect.bottom = huntTargetPoint.markRect.top + huntTargetPoint.markHeight;
                    this.outMarkSprite1.setAlpha(huntTargetPoint.markAlpha / 255.0f);
                    this.outMarkSprite1.setPositionXY((float)huntTargetPoint.markRect.left, (float)huntTargetPoint.markRect.top);
                    this.outMarkSprite1.setSize(new IntSize(huntTargetPoint.markRect.width(), huntTargetPoint.markRect.height()));
                    this.outMarkSprite1.drawWithState(textureShader, array, 1.0f);
                }
                if (huntTargetPoint.elapsed < 1400.0f) {
                    // Example: if the interpolator returns 0.5 here, ringAlpha = 255 - 127 = 128,
                    // capped at n, and ringGrow = 6. With ringWidth 40 the ring is then 46 px
                    // wide, with its left edge at x - 23.
                    huntTargetPoint.ringAlpha = 255 - (int)(huntTargetPoint.interpolator.getInterpolation(huntTargetPoint.elapsed / 1400.0f) * 255.0f);
                    if (huntTargetPoint.ringAlpha < 0) {
                    	huntTargetPoint.ringAlpha = 0;
                    }
                	if (n <= huntTargetPoint.ringAlpha) {
                		huntTargetPoint.ringAlpha = n;
                	}
                    huntTargetPoint.ringGrow = huntTargetPoint.interpolator.getInterpolation(huntTargetPoint.elapsed / 1400.0f) * 12.0f;
                	if (huntTargetPoint.ringGrow > 12.0f) {
                		huntTargetPoint.ringGrow = 12.0f;
                	}
                    huntTargetPoint.markRect.left = huntTargetPoint.x - (int)((huntTargetPoint.ringWidth + huntTargetPoint.ringGrow) / 2.0f);
                    huntTargetPoint.markRect.top = huntTargetPoint.y - (int)((huntTargetPoint.ringHeight + huntTargetPoint.ringGrow) / 2.0f);
                    huntTargetPoint.markRect.right = huntTargetPoint.markRect.left + (int)(huntTargetPoint.ringWidth + huntTargetPoint.ringGrow);
                    huntTargetPoint.markRect.bottom = huntTargetPoint.markRect.top + (int)(huntTargetPoint.ringHeight + huntTargetPoint.ringGrow);
                    this.outMarkSprite2.setAlpha(huntTargetPoint.ringAlpha / 255.0f);
                    this.outMarkSprite2.setPositionXY((float)huntTargetPoint.markRect.left, (float)huntTargetPoint.markRect.top);
                    this.outMarkSprite2.setSize(new IntSize(huntTargetPoint.markRect.width(), huntTargetPoint.markRect.height()));
                    this.outMarkSprite2.drawWithState(textureShader, array, 1.0f);
                }
                // The echo's progress is measured from elapsed 400 over a 1400 span, and it uses
                // the same interpolator, 12 px growth and alpha cap as the ring.
                if (huntTargetPoint.elapsed < 400.0f || !(huntTargetPoint.elapsed < 1600.0f)) {
                	continue;
                }
                huntTargetPoint.echoAlpha = 255 - (int)(huntTargetPoint.interpolator.getInterpolation((huntTargetPoint.elapsed - 400.0f) / 1400.0f) * 255.0f);
                if (huntTargetPoint.echoAlpha < 0) {
                    huntTargetPoint.echoAlpha = 0;
                }
            	if (n <= huntTargetPoint.echoAlpha) {
            		huntTargetPoint.echoAlpha = n;
            	}
                huntTargetPoint.echoGrow = huntTargetPoint.interpolator.getInterpolation((huntTargetPoint.elapsed - 400.0f) / 1400.0f) * 12.0f;
                if (huntTargetPoint.echoGrow > 12.0f) {
                	huntTargetPoint.echoGrow = 12.0f;
                }
                // The echo takes ringWidth and ringHeight as its base size, keeps its own
                // echoRect, and is drawn with the same second sprite as the ring.
                huntTargetPoint.echoRect.left = huntTargetPoint.x - (int)((huntTargetPoint.ringWidth + huntTargetPoint.echoGrow) / 2.0f);
                huntTargetPoint.echoRect.top = huntTargetPoint.y - (int)((huntTargetPoint.ringHeight + huntTargetPoint.echoGrow) / 2.0f);
                huntTargetPoint.echoRect.right = huntTargetPoint.echoRect.left + (int)(huntTargetPoint.ringWidth + huntTargetPoint.echoGrow);
                huntTargetPoint.echoRect.bottom = huntTargetPoint.echoRect.top + (int)(huntTargetPoint.ringHeight + huntTargetPoint.echoGrow);
                this.outMarkSprite2.setAlpha(huntTargetPoint.echoAlpha / 255.0f);
                this.outMarkSprite2.setPositionXY((float)huntTargetPoint.echoRect.left, (float)huntTargetPoint.echoRect.top);
                this.outMarkSprite2.setSize(new IntSize(huntTargetPoint.echoRect.width(), huntTargetPoint.echoRect.height()));
                this.outMarkSprite2.drawWithState(textureShader, array, 1.0f);
            }
        }
    }
    
    /**
     * Appends one fresh marker layer per target and keeps any layers already present.
     */
    void setTargetManager(final TargetManager targetManager) {
        for (int i = 0; i < targetManager.targets.length; i++) {
            this.layers.add(new HuntTargetPoint());
        }
    }
    
    /**
     * Switches the mode and shows or hides the scope's overlay views and buttons. Entering scope
     * mode while time is not up shows them with 0, plays SE22 and reports "hunt_scope" outside the
     * tutorial. Leaving scope mode, or entering it after time is up, hides them with 8.
     */
    void updateScopeMode(final boolean scopeMode) {
        TriggerLogger.log("//////// swichMapViewMode");
        this.scopeMode = scopeMode;
        boolean timerRunning;
        // timerRunning holds isTimeUp(), so it is true once time is up and false when there is no
        // timer.
        if (this.owner.timer != null) {
            timerRunning = this.owner.timer.isTimeUp();
        }
        else {
            timerRunning = false;
        }
        if (this.scopeMode && !timerRunning) {
            SoundManager.getInstance().playSe("SE22");
            // Each named view is looked up again for the call, and a view that is missing is
            // skipped.
            if (this.owner.getNamedView("GLEffectLockon") != null) {
                this.owner.getNamedView("GLEffectLockon").setIndex(0);
            }
            if (this.owner.getNamedView("GLHuntTargetNavigator") != null) {
                this.owner.getNamedView("GLHuntTargetNavigator").setIndex(0);
            }
            if (this.owner.shotButton != null) {
                this.owner.shotButton.setVisibility(0);
            }
            if (this.owner.mapButton != null) {
                this.owner.mapButton.setVisibility(0);
            }
            if (this.owner.getNamedView("GLHuntFrozenBreakView") != null) {
                this.owner.getNamedView("GLHuntFrozenBreakView").setIndex(0);
            }
            if (!this.owner.tutorial && this.owner.listener != null) {
                this.owner.listener.onEvent("hunt_scope");
            }
        }
        else {
            if (this.owner.getNamedView("GLEffectLockon") != null) {
                this.owner.getNamedView("GLEffectLockon").setIndex(8);
            }
            if (this.owner.getNamedView("GLHuntTargetNavigator") != null) {
                this.owner.getNamedView("GLHuntTargetNavigator").setIndex(8);
            }
            if (this.owner.shotButton != null) {
                this.owner.shotButton.setVisibility(8);
            }
            if (this.owner.mapButton != null) {
                this.owner.mapButton.setVisibility(8);
            }
            if (this.owner.getNamedView("GLHuntFrozenBreakView") != null) {
                this.owner.getNamedView("GLHuntFrozenBreakView").setIndex(8);
            }
        }
    }
    
    /**
     * Builds every GL object for both modes. An exception is logged and ends loading at the point
     * it was thrown, so fields assigned later stay null.
     */
    public void load() {
        final Context activity = RootViewController.getAppContext();
        try {
            this.batch = new TextureShader();
            // Integer division drops a partial tile at the right or bottom edge. Example: map
            // width 4000 with 512 px tiles gives 7 columns, which cover 3584 px.
            this.rowCount = this.mapWidth / this.tileWidth;
            this.columnCount = this.mapHeight / this.tileHeight;
            // The renderer lock is held only while textures are created. The FrameBuffer is
            // created after unlocking, and the unlock also runs when an exception is thrown here.
            this.renderer.getLock().lock();
            // Declared outside the inner try so the framebuffer, which is created after the lock
            // is released, can still use them.
            final int n, n2;
            try {
            for (int i = 0; i < this.rowCount; i++) {
                for (int j = 0; j < this.columnCount; j++) {
                    // Tile files are named prefix_column_row.png, and each tile is placed at its
                    // pixel offset in map space. Example: with columnCount 6, column 2 row 3 is
                    // stored under the key "map15".
                    final GLTexture tile = new GLTexture(String.format("%s_%d_%d.png", new Object[] { this.mapFilePrefix, i, j }));
                    tile.setViewRect((float)(this.tileWidth * i), (float)(this.tileHeight * j), (float)this.tileWidth, (float)this.tileHeight);
                    this.tiles.put("map" + (this.columnCount * i + j), tile);
                }
            }
            this.mapSprite = new GLTexture(this.mapFilePrefix + ".png");
            // The framebuffer size is the sprite's viewport minus the look-at point, divided by
            // the map size and truncated to int; the same two values set the sprite's first UV
            // window.
            n = (int)((this.mapSprite.getViewport().getWidth() - GLRenderer.getLookAtPoint().x) / this.mapWidth);
            n2 = (int)((this.mapSprite.getViewport().getHeight() - GLRenderer.getLookAtPoint().y) / this.mapHeight);
            this.mapSprite.setUVRect(0, 0, n, n2);
            this.mapSprite.updateVertices2();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false loads the mask bitmap at its pixel size with no density scaling;
            // setSize then stretches it to the full screen.
            options.inScaled = false;
            (this.scopeSprite = new GLTexture(activity, DrawableIds.hunt_scope_alpha, options)).setSize(new IntSize(GLRenderer.getScreenWidth(), GLRenderer.getScreenHeight()));
            // GL views hold only their own alpha (setAlpha); under the (ZERO, SRC_ALPHA) blend below
            // only the mask's alpha counts.
            this.scopeSprite.setAlpha(1.0f);
            } finally {
                this.renderer.getLock().unlock();
            }
            (this.camera = new FramebufferRenderer(this.renderer)).allocate(n, n2);
            (this.overlay = new ViewportTexture(this.camera.getTextureId(), this.camera.getSize().getWidth(), this.camera.getSize().getHeight())).updateVertices2();
            this.overlay.resetPosition();
            this.overlay.setUVRectFloat(1.0f, 0.0f, 0.0f, 1.0f);
            this.camera.setListener(this.overlay);
            this.outMarkSprite1 = this.owner.resources.createGlImage("hunt_outmark1");
            this.outMarkSprite2 = this.owner.resources.createGlImage("hunt_outmark2");
            // These sizes are cached for updateLayers, which passes them to every layer's layout()
            // on each call.
            this.outMarkX1 = this.outMarkSprite1.getCurrentSize().getWidth();
            this.outMarkY1 = this.outMarkSprite1.getCurrentSize().getHeight();
            this.outMarkX2 = this.outMarkSprite2.getCurrentSize().getWidth();
            this.outMarkY2 = this.outMarkSprite2.getCurrentSize().getHeight();
            this.effectPool = new TextureShader();
        }
        catch (Exception ex) {
            GlUtils.logError(this.getClass().getSimpleName(), ex);
        }
    }
    
    /**
     * In map mode this renders the map into the framebuffer and masks it; in scope mode it only
     * advances the marker layers by n.
     */
    public void update(final long n, final long n2) {
        if (!this.scopeMode) {
            // The order matters: the map goes into the framebuffer first, then the mask scales the
            // colour already there by the mask's alpha. Example: a pixel under mask alpha 0.25
            // keeps a quarter of its colour.
            this.camera.bind();
            this.effectPool.useProgram();
            this.mapSprite.draw(this.effectPool, this.owner.viewMatrix2, 1.0f);
            this.scopeSprite.setBlendMode(GLES20.GL_ZERO, GLES20.GL_SRC_ALPHA);
            this.scopeSprite.drawWithState(this.batch, this.owner.viewMatrix2, 1.0f);
            this.camera.unbind();
            // Sets the map sprite to normal source-over alpha blending before draw() uses it.
            this.mapSprite.setBlendMode(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        else {
            this.updateLayers(n);
        }
    }
    
    /**
     * Map mode draws the whole-map sprite from the origin along with the target markers; scope
     * mode draws the visible tile grid.
     */
    public void draw(final TextureShader textureShader, final float[] array, final float n, final int n2, final int n3) {
        if (!this.scopeMode) {
            // This replaces the look-at point that setCameraPosition set.
            GLRenderer.setLookAtXY(0.0f, 0.0f);
            this.mapSprite.resetPosition();
            this.mapSprite.updateVertices2();
            this.mapSprite.drawWithState(textureShader, null, 1.0f);
            // Lays the markers out against the current target positions, passing 0 as the step.
            this.updateLayers(0L);
            this.drawOutmarks(textureShader, this.owner.viewMatrix2);
        }
        else {
            // Walks every visible column and row pair, skipping -1 slots and keys that have no
            // loaded tile. The key uses the same columnCount * column + row formula as load().
            for (int i = 0; i < this.tileCountX; i++) {
                for (int j = 0; j < this.tileCountY; j++) {
                    final int n4 = this.visibleColumns[i];
                    final int n5 = this.visibleRows[j];
                    if (n4 != -1 && n5 != -1) {
                        final GLTexture tile = (GLTexture)this.tiles.get("map" + (n4 * this.columnCount + n5));
                        if (tile != null) {
                            tile.drawWithState(textureShader, null, 1.0f);
                        }
                    }
                }
            }
        }
    }
    
    public int getFrameIndex() {
        return this.frameIndex;
    }
    
    /**
     * disposeIfNotNull is given every field even when it may be null, so dispose can run after a
     * load() that stopped partway.
     */
    @Override
    public void release() {
        GlUtils.disposeIfNotNull((Updatable)this.scopeSprite);
        GlUtils.disposeIfNotNull((Updatable)this.mapSprite);
        GlUtils.disposeIfNotNull((Updatable)this.overlay);
        GlUtils.disposeIfNotNull(this.camera);
        for (final Object tile : this.tiles.values()) {
        	GlUtils.disposeIfNotNull((Updatable)tile);
        }
        this.tiles.clear();
        GlUtils.disposeIfNotNull(this.batch);
        GlUtils.disposeIfNotNull(this.effectPool);
        
        for (int i = 0; i < this.layers.size(); i++) {
        	GlUtils.disposeIfNotNull((Updatable)this.layers.get(i));
        }
        
        this.layers.clear();
        // Once layers is null, setTargetManager, update and draw can no longer run on this object.
        this.layers = null;
        GlUtils.disposeIfNotNull((Updatable)this.outMarkSprite1);
        GlUtils.disposeIfNotNull((Updatable)this.outMarkSprite2);
        this.visibleColumns = null;
        this.visibleRows = null;
        this.renderer = null;
    }
}
