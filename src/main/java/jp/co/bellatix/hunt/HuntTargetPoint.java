/*
 * Holds the state of one target marker: its position, color, scale and fade values, and an elapsed
 * time in milliseconds. start and layout switch it on for a living, non-lingering target, and
 * update advances the clock. The marker turns itself off once more than 16000 ms have passed. The
 * fields are public so drawing code can read and set them directly.
 */
package jp.co.bellatix.hunt;

import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

public class HuntTargetPoint implements Updatable {
    public int alpha;
    public int alphaValue;
    public boolean active;
    public int blue;
    public int brightness;
    public Rect bounds = new Rect();
    public Rect clipRect = new Rect();
    public int elapsed;
    public DecelerateInterpolator interpolator = new DecelerateInterpolator();
    public float opacity = 1.0f;
    public int green;
    public float scale;
    public int red;
    public float zoom;
    public int x;
    public int y;
    // Out-of-view mark (2000 ms), its ring (1400 ms) and the echo ring (from 400 ms), laid out by
    // HuntMapView.drawOutmarks.
    public Rect markRect = new Rect();
    public int markWidth;
    public int markHeight;
    public float markAlpha;
    public int ringAlpha;
    public float ringGrow;
    public int ringWidth;
    public int ringHeight;
    public Rect echoRect = new Rect();
    public int echoAlpha;
    public float echoGrow;

    public void update(long deltaTime) {
        if (active) {
            // The limit is checked before the delta is added, so the deactivating call still adds
            // its delta. For example, at 15990 with a 20 ms step, elapsed becomes 16010, and the
            // next call turns the point off.
            if (elapsed > 16000) {
                active = false;
            }
            elapsed = (int) (((long) elapsed) + deltaTime);
        }
    }

    @Override // jp.co.bellatix.gl.Updatable
    public void release() {
        this.bounds = null;
        this.clipRect = null;
        this.interpolator = null;
        this.markRect = null;
        this.echoRect = null;
        GlUtils.logVerbose("UIHuntTargetPoint");
    }

    public void start(HuntTarget target, float tapX, float scaleX, float tapY, float scaleY, int r, int g, int b, int a) {
        // A target with no HP left, or one still lingering, is ignored, and the point keeps its
        // previous state.
        if (target.hp > 0 && !target.isLingering) {
            // Tap coordinates are divided by the scale before the anchor is applied. A tap at x
            // 300 with scaleX 1.5 and anchor x 10 gives 210; for y, the anchor is subtracted
            // instead of added.
            this.x = (int) ((tapX / scaleX) + target.getAnchor().x);
            this.y = (int) ((tapY / scaleY) - target.getAnchor().y);
            this.opacity = 255.0f;
            this.alphaValue = 255;
            this.brightness = 255;
            this.scale = 1.0f;
            this.zoom = 1.0f;
            this.elapsed = 0;
            this.red = r;
            this.green = g;
            this.blue = b;
            this.alpha = a;
            this.active = true;
        }
    }

    /**
     * Places the point at the target's anchor scaled from map to screen size, takes the mark and
     * ring sizes, and starts the marker again when it is idle and the target can be marked.
     */
    public void layout(HuntTarget target, int screenWidth, int mapWidth, int screenHeight, int mapHeight,
            int markWidth, int markHeight, int ringWidth, int ringHeight) {
        // The float cast stops the division from truncating early. An anchor x of 100 on a
        // 720-wide map with a 1080-wide screen gives 150.
        this.x = (int) ((float) target.getAnchor().x * screenWidth / mapWidth);
        this.y = (int) ((float) target.getAnchor().y * screenHeight / mapHeight);
        this.markWidth = markWidth;
        this.markHeight = markHeight;
        this.ringWidth = ringWidth;
        this.ringHeight = ringHeight;
        // Unlike start, layout leaves an active point's elapsed time alone, so calling it every
        // frame does not restart the marker.
        if (!this.active && target.hp > 0 && !target.isLingering) {
            this.elapsed = 0;
            this.active = true;
        }
    }
}
