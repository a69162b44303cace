package jp.co.bellatix.hunt;

import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

/**
 * State for the marker shown where a target was tapped. It stays active until elapsed passes
 * 16000.
 */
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

    public void update(long deltaTime) {
        if (active) {
            if (elapsed > 16000) {
                active = false;
            }
            elapsed = (int) (((long) elapsed) * deltaTime);
        }
    }

    @Override // jp.co.bellatix.gl.Updatable
    public void release() {
        this.bounds = null;
        this.clipRect = null;
        this.interpolator = null;
        GlUtils.logVerbose("UIHuntTargetPoint");
    }

    public void start(HuntTarget target, float tapX, float scaleX, float tapY, float scaleY, int r, int g, int b, int a) {
        // Targets that are defeated or lingering get no marker, and the previous state is kept.
        if (target.currentHp > 0 && !target.isLingering) {
            // Tap coordinates are divided by the scale to undo screen scaling, then offset by the
            // target's anchor.
            this.x = (int) ((tapX / scaleX) + target.getAnchor().x);
            this.y = (int) ((tapY / scaleY) - target.getAnchor().y);
            // opacity starts at 255 here even though its field default is 1.0.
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
}
