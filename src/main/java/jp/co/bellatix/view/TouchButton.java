/*
 * A textured GL view acting as a press-and-release button. onTouch is the entry point: it drops
 * events while the button is hidden, hit-tests its on-screen rect, then routes by action to
 * onTouchStart, onTouchUp, onTouchMove or onTouchCancel, which extract pointer id and coordinates
 * and call onPress, onTouchEnded or handleTouchUpdate. applyState shows pressed and released looks
 * by scaling the primary layer. Static fields of com.valvirio.config.dialog.TouchButton are shared
 * by all instances: currentKey and staticEnabled decide whether a button reacts, and
 * activePointerId records which pointer holds the current press.
 */
package jp.co.bellatix.view;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.PurchaseDialogs;
import com.valvirio.a.a.touch.TouchDispatcher;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.bellatix.gl.AnimationFactory;
import jp.co.bellatix.gl.BitmapTextView;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TextureShader;
import jp.co.bellatix.hunt.TriggerLogger;

public class TouchButton extends GLTexture {

    /**
     * True from onPress until the touch ends or is cancelled; onTouchEnded treats a release
     * without it as a cancel.
     */
    private boolean touchActive = false;

    /**
     * 0 when released, 1 when pressed; assigned only by setup and applyState.
     */
    private int state;
    /**
     * 0 notifies the listener on press and on a qualifying release, 1 on neither, any other value
     * on press only; setup sets 0.
     */
    private int mode;
    private TouchCallback listener;
    private BitmapTextView overlay;
    private Rect bounds = new Rect(0, 0, 0, 0);
    /**
     * Copy of the bounds taken at press; the release point must fall inside it for the release
     * notification.
     */
    private Rect downBounds = new Rect(0, 0, 0, 0);
    private Rect tempRect = new Rect();
    /**
     * Scale the primary layer animates to on release, while a press animates it to 1; while it
     * equals 1 no animation runs. setup sets 1.2.
     */
    private float scale;
    /**
     * When false, as setup leaves it, a release seen with one pointer, or with pendingRelease set,
     * is handled as a cancel.
     */
    private boolean sticky;
    /**
     * Pointer id of the event being handled, set at the start of each onTouch and cleared by
     * releaseTouch.
     */
    private Integer pointerId;
    /**
     * True when this press began while another press already held the shared activePointerId.
     */
    private boolean pendingRelease;
    private String ownerKey;
    private static final String TAG = TouchButton.class.getSimpleName();
    private GLTexture primaryLayer = null;
    private GLTexture secondaryLayer = null;
    private GLTexture thirdLayer = null;

    /**
     * A constructor with bounds and texture file names.
     * 
     * @param r
     * @param primary
     */
    public TouchButton(Rect r, String primary) {
        super(r);
        setup(r, primary, null);
    }

    /**
     * Apply new state of {@link TouchButton}.
     * State can be 1 when user touch the button and 
     * 0 if the touch state is released.
     * 
     * @param state
     *            new state of {@link TouchButton}.
     */
    protected void applyState(int state) {
        if (this.state != state) {
            this.state = state;
            // Runs only when the state changes; with scale 1.2 a press animates the primary layer
            // to 1 and a release back to 1.2.
            if (scale != 1) {// scale the touch button
                GLScaleAnimation anim = null;
                if (this.state != 0) {
                    // touched
                    anim = AnimationFactory.createSimpleAnimation(
                            TouchButton.this, 0.1f, 1, 1);
                } else {// released
                    anim = AnimationFactory.createSimpleAnimation(
                            TouchButton.this, 0.1f, scale,
                            scale);
                }
                if (anim != null && primaryLayer != null) {// start animation to scale the button.
                    primaryLayer.startAnimation(anim);
                }
            }
        }
    }

    /**
     * Call when a touch moves.
     * 
     * @param action
     * @param index
     * @param pointerCount
     * @param x
     * @param y
     */
    public void handleTouchUpdate(int action, int index, int pointerCount, int x, int y) {

        if (onFinished())
            return;
        
        int state = 0;
        Rect bounds = getBoundsRect();
        // Dragging out of the bounds shows the released look and back in the pressed look; no
        // sound or listener call happens here, and touchActive is unchanged.
        if (bounds.contains(x, y)) {
            state = 1;
        } else {
            state = 0;
        }

        if (state != this.state) {
            applyState(state);
        }

    }

    /**
     * Resets the settings and creates up to two layers sized to r but placed at the button's
     * origin, e.g. r (10,20,110,60) gives layers at (0,0,100,40); the secondary layer gets index
     * 4.
     */
    protected void setup(Rect r, String primary, String secondary) {
        scale = 1.2f;
        mode = 0;
        state = 0;
        sticky = false;
        setBoundsRect(r);
        try {
            if (primary != null) {
                primaryLayer = new GLTexture(primary);
                primaryLayer.setBoundsRect(new Rect(0, 0, r.width(),
                        r.height()));
                addView2(primaryLayer);
            }
            if (secondary != null) {
                secondaryLayer = new GLTexture(secondary);
                secondaryLayer.setBoundsRect(new Rect(0, 0, r.width(),
                        r.height()));
                addView2(secondaryLayer);
                secondaryLayer.setIndex(4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Call when a touch goes down on the button.
     * 
     * @param event
     *            MotionEvent for the touch event.
     * @param action
     * @param index
     *            pointer id for touch.
     * @param pointerCount
     * @param x
     * @param y
     */
    public void onPress(MotionEvent event, int action, int index, int pointerCount, int x, int y) {

        if (onFinished())
            return;
        
        // Claiming comes first so pendingRelease records whether another press already held the
        // shared pointer.
        claimTouch();
        touchActive = true;
        // A copy, so later bounds changes do not move the release target.
        downBounds.set(getBoundsRect());
        applyState(1);

        // Unless mode is 1 or a purchase dialog is open, the listener hears the press at once,
        // with sound SE7.
        if (listener != null && mode != 1 && !PurchaseDialogs.isDialogShowing()) {
            SoundManager.getInstance().playSe("SE7");
            listener.onTouch(this, event);
        }
    }

    public void setListener(TouchCallback listener) {
        this.listener = listener;
    }

    /**
     * Draw {@link TouchButton}
     * 
     * @param textureShader
     *            {@link TextureShader} to draw.
     * @param matrix
     *            tranformation matrix.
     * @param alpha
     *            texture alpha value.
     */
    @Override
    public void drawWithState(TextureShader textureShader, float[] matrix,
            float alpha) {
        super.drawWithState(textureShader, matrix, alpha);

    }

    @Override
    public void onTouchUp(MotionEvent ev) {
        super.onTouchUp(ev);

        int action = ev.getAction();
        // The pointer index sits in bits 8 and up of the action: ACTION_POINTER_UP for the second
        // finger is 0x106, giving 1; ACTION_UP gives 0.
        int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = ev.getPointerId(index);
        int pointerCount = ev.getPointerCount();
        // Raw screen coordinates here and in onTouchMove, whereas onTouchStart uses event-relative
        // getX and getY.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        onTouchEnded(ev, action, pointerId, pointerCount, x, y);

    }

    @Override
    public void onTouchMove(MotionEvent ev) {
        super.onTouchMove(ev);

        int action = ev.getAction();
        int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = ev.getPointerId(index);
        int pointerCount = ev.getPointerCount();
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        handleTouchUpdate(action, pointerId, pointerCount, x, y);

    }

    @Override
    public void onTouchStart(MotionEvent ev) {
        super.onTouchStart(ev);
        int action = ev.getAction();
        int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = ev.getPointerId(index);
        int pointerCount = ev.getPointerCount();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        onPress(ev, action, pointerId, pointerCount, x, y);
    }

    /**
     * Call when a touch on the button ends.
     * 
     * @param ev
     *            {@link MotionEvent}
     * @param action
     *            action of the event.
     * @param index
     *            pointer id for touch.
     * @param pointerCount
     *            total pointer count.
     * @param x
     *            touched X.
     * @param y
     *            touched Y.
     */
    public void onTouchEnded(MotionEvent ev, int action, int index,
            int pointerCount, int x, int y) {
        TriggerLogger.log("touchesEndedByEventParams");

        if (onFinished())
            return;
        
        // Runs while state is still 1, so a button that owned the shared pointer clears
        // pendingRelease before the check below.
        releaseTouch();
        // Each case resets the look without notifying. With sticky false a release seen with one
        // pointer lands here, so notification needs sticky, or two or more pointers plus a press
        // that owned the shared pointer.
        if ((!touchActive) || (!sticky && pendingRelease)
                || (!sticky && (pointerCount <= 1))) {// if the touch event is
                                                      // canceled.
            touchActive = false;
            applyState(0);// apply untouched state
            return;
        }

        touchActive = false;
        applyState(0);// apply untouched state to button

        // Notifies only for a release inside the press-time bounds, in mode 0, with no purchase
        // dialog; when currentKey equals ownerKey the script event is reset first, and sound SE1
        // plays before the listener.
        if (downBounds.contains(x, y)) {
            if (listener != null && mode == 0 && !PurchaseDialogs.isDialogShowing()) {
                if (com.valvirio.config.dialog.TouchButton.currentKey != null
                        && com.valvirio.config.dialog.TouchButton.currentKey.equals(ownerKey)) {
                    ScriptEventView.obtain().resetEvent();
                }
                SoundManager.getInstance().playSe("SE1");
                listener.onTouch(this, ev);
            }
        }

    }

    @Override
    public void setBoundsRect(final Rect r) {
        super.setBoundsRect(r);

        if (r == null) {
            return;
        }

        // Only the size of r is copied; left and top keep their values, so from origin r
        // (10,20,110,60) gives (0,0,100,40).
        bounds.right = bounds.left + r.width();
        bounds.bottom = bounds.top + r.height();

        // The overlay gets a rect only when it has none yet, with the height of r.
        if (overlay != null && overlay.getBoundsRect() == null) {
            int left = APKExpansionFilesDownloaderActivitya.leftMargin;
            int top = 0;
            int right = 0;
            int bottom = r.height();

            overlay.setBoundsRect(new Rect(left, top, right, bottom));
        }
    }

    @Override
    public void release() {
        // Unregistering first stops events arriving during teardown; bounds is nulled at the end,
        // so the button must not get new bounds afterwards.
        TouchDispatcher.getInstance().removeListener(this);
        stopAnimation();
        listener = null;
        overlay = null;

        if (primaryLayer != null) {
            primaryLayer.release();
            primaryLayer = null;
        }

        if (secondaryLayer != null) {
            secondaryLayer.release();
            secondaryLayer = null;
        }

        if (thirdLayer != null) {
            thirdLayer.release();
            thirdLayer = null;
        }

        bounds = null;
    }

    /**
     * True, meaning ignore the touch, when currentKey is set and differs from ownerKey, or when
     * staticEnabled is false.
     */
    public boolean onFinished() {
        if (com.valvirio.config.dialog.TouchButton.currentKey != null && !com.valvirio.config.dialog.TouchButton.currentKey.equals(ownerKey)) {
            return true;
        } else if (!com.valvirio.config.dialog.TouchButton.staticEnabled ) {
            return true;
        }
        return false;
    }
    
    /**
     * Takes the shared id when free; otherwise leaves it and sets pendingRelease, so a non-sticky
     * release of this press is a cancel.
     */
    public void claimTouch() {
        if (com.valvirio.config.dialog.TouchButton.activePointerId == null) {
            com.valvirio.config.dialog.TouchButton.activePointerId = pointerId;
            pendingRelease = false;
        } else {
            pendingRelease = true;
        }
    }

    public void releaseTouch() {
        // Frees the shared id only if this button holds it, then forgets its own pointer id in
        // every case.
        if (com.valvirio.config.dialog.TouchButton.activePointerId != null && com.valvirio.config.dialog.TouchButton.activePointerId.equals(pointerId)) {
            com.valvirio.config.dialog.TouchButton.activePointerId = null;
            if (state == 1) {
                pendingRelease = false;
            }
        }
        pointerId = null;
    }

    @Override
    public void onTouchCancel(MotionEvent ev) {
        // Ends the press without notifying the listener, freeing the shared pointer if owned.
        super.onTouchCancel(ev);
        touchActive = false;
        releaseTouch();
        applyState(0);
    }

    @Override
    public boolean onTouch(MotionEvent ev) {
        // Returns false on every path, including after dispatch.
        int action = ev.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        pointerId = ev.getPointerId(index);

        // When hidden by index, visibility or alpha, all touch bookkeeping, including the shared
        // pointer id, is reset, and the event is not consumed.
        if (getIndex() != 0 || !isVisible() || getAlpha() <= 0) {
            if (state >= 0) {
                touchActive = false;
                com.valvirio.config.dialog.TouchButton.activePointerId = null;
                pendingRelease = false;
                pointerId = null;
                applyState(0);
            }
            return false;
        }

        // if it is touched or not?
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // The hit box starts at the absolute position and takes its size from customSize when set,
        // else screenSize.
        Rect bounds = new Rect();
        PointF point = new PointF();
        getAbsolutePosition(point);
        bounds.left = (int) point.x;
        bounds.top = (int) point.y;
        bounds.right = bounds.left
                + (customSize != null ? customSize : screenSize).getWidth();
        bounds.bottom = bounds.top
                + (customSize != null ? customSize : screenSize).getHeight();

        // A touch outside cancels any touch in progress and ends processing without dispatch.
        if (!bounds.contains(x, y)) {
            if (touchActive) {
                onTouchCancel(ev);// cancel touch
            }
            return false;
        }

        if (Build.VERSION.SDK_INT <= 5) {
            ev.getPointerId(action >> 8);
        }

        switch (actionCode) {
        // Both down actions start a press and both up actions end it, so any finger can operate
        // the button.
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            onTouchStart(ev);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            onTouchUp(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            onTouchMove(ev);
            break;
        case MotionEvent.ACTION_CANCEL:
            onTouchCancel(ev);
            break;
        default:
            break;
        }
        return false;
    }
}
