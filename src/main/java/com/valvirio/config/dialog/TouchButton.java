/*
 * Image button built on FrameLayout. It draws an off image, or an on image while touchCount is 1,
 * with a dimmed overlay on top while disabled, and it can carry a one-view text title.
 * onTouchEvent passes events to handleTouch, which routes down, move, up and cancel to touchBegan,
 * touchMoved, touchEnded and onTouchCancel. Static fields shared by all buttons gate input:
 * staticEnabled switches input on or off, currentKey lets only the button with the matching
 * tutorial key respond, and activePointerId is claimed by the first pressing button. A click
 * reaches the delegate, or a TitleWebView parent, on press or on release depending on
 * RootViewController.isPressTriggerEnabled.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.animation.ViewAnimations;
import com.valvirio.appupdate.TitleWebView;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.bellatix.hunt.TriggerLogger;

public class TouchButton extends FrameLayout {
    /**
     * Pointer id of the press that holds the shared claim, or null when no button holds it.
     */
    public static Integer activePointerId;
    /**
     * Tutorial key. While it is non-null, only buttons whose tutorialKey equals it accept input.
     */
    public static String currentKey;
    /**
     * Global input switch, set by both setStaticEnabled and setUserInteractionEnabled.
     */
    public static boolean staticEnabled;
    public ButtonDelegate delegate;
    /**
     * Overlay that updateDimmed builds while the button is disabled. It is recycled on enable and
     * by recycle.
     */
    public Bitmap dimmedBitmap;
    /**
     * True when another press already held activePointerId at touch down. It stops a non-sticky
     * button from firing on release.
     */
    public boolean holdPending;
    /**
     * Set at touch down and cleared on release or cancel. A release fires a click only if it was
     * still true.
     */
    public boolean pressed;
    /**
     * Scale used while touched, 1.2 by default. A value of 1.0 turns off the scale animation in
     * setTouchCount.
     */
    public float pressedScale;
    /**
     * Lets a click fire even when holdPending is set or several pointers are down.
     */
    public boolean sticky;
    protected String tutorialKey;
    private BitmapDrawable offDrawable;
    private BitmapDrawable onDrawable;
    /**
     * Drawing bounds in view coordinates. Its width and height follow setFrame and
     * setLayoutParams.
     */
    public Rect baseFrame = new Rect(0, 0, 0, 0);
    public Rect onImageBounds = new Rect(0, 0, 0, 0);
    public Rect offImageBounds = new Rect(0, 0, 0, 0);
    /**
     * Global visible rect saved at touch down. A release fires only if it lands inside this rect.
     */
    public Rect hitRect = new Rect(0, 0, 0, 0);
    public Paint paint = null;
    public String title;
    public TextView titleView;
    public float titleSize;
    /**
     * 1 while a pointer is on the button and 0 otherwise. It selects the on image and the pressed
     * scale.
     */
    public int touchCount;
    /**
     * A release fires only when this is 0, and a press-trigger click only when it is not 1.
     */
    public int state;
    private Rect boundsOfOnDraw = new Rect();
    public String identifier;
    /**
     * Pointer id from the latest event. beginPress and endPress use it, and endPress clears it.
     */
    public Integer currentPointerId;

    static {
        APKExpansionFilesDownloaderActivitya.initialize();
        staticEnabled = true;
        currentKey = null;
        activePointerId = null;
    }

    public TouchButton(Context context) {
        super(context);

        initialize();
    }

    public TouchButton(Context context, Bitmap offBitmap, Bitmap onBitmap) {
        super(context);

        initialize();

        setOffImage(offBitmap);
        setOnImage(onBitmap);

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The bitmap is recycled in place, so any other holder of the same Bitmap can no longer draw
     * it.
     */
    private void recycleDrawable(BitmapDrawable drawable) {
        if (drawable != null) {
            Bitmap bmp = drawable.getBitmap();
            if (bmp != null) {
                bmp.recycle();
            }
        }
    }

    /**
     * Compares by reference, so a different String with the same text is still copied. A null key
     * clears the tutorial lock.
     */
    public static void setCurrentKey(String key) {
        if (TouchButton.currentKey != key) {
            TouchButton.currentKey = null;
            if (key != null) {
                TouchButton.currentKey = new String(key.getBytes());
            }
        }
    }

    public static String getCurrentKey() {
        return TouchButton.currentKey;
    }

    /**
     * A TitleWebView parent receives the touch together with the event. Otherwise the delegate is
     * called, and every caller checks that the delegate is non-null first.
     */
    private void notifyTouched(MotionEvent event) {
        ViewParent parent = getParent();

        if ((parent != null) && (parent instanceof TitleWebView)) {
            ((TitleWebView) parent).onButtonTouched(this, event);
        } else {
            this.delegate.onTouched(this);
        }
    }

    public static void setStaticEnabled(boolean enabled) {
        staticEnabled = enabled;
    }

    public static void setUserInteractionEnabled(boolean enabled) {
        staticEnabled = enabled;
    }

    /**
     * Returns this so creation and framing can be chained.
     */
    public TouchButton withFrame(Rect frame) {
        setFrame(frame);

        return this;
    }

    /**
     * Needs existing FrameLayout layout params. Example: x 10 and y 20 with width 100 and height
     * 50 give the margins (10, 20, 110, 70). The params go through the overridden setLayoutParams,
     * which also updates baseFrame.
     */
    public void setPosition(int x, int y) {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();

        layoutParams.gravity = Gravity.LEFT;
        layoutParams.setMargins(x, y, layoutParams.width + x, layoutParams.height + y);

        setLayoutParams(layoutParams);
    }

    /**
     * Passes a null event, which notifyTouched hands on to a TitleWebView parent unchanged.
     */
    public void touchBegan(int action, int numTaps, int numTouches, int x, int y) {
        touchBegan(action, numTaps, numTouches, x, y, null);
    }

    /**
     * beginPress claims or notes the shared pointer, and the rect saved here is the one that
     * touchEnded checks. setTouchCount(1) switches to the on image and starts the pressed scale.
     */
    public void touchBegan(int action, int numTaps, int numTouches, int x, int y, MotionEvent event) {
        TriggerLogger.log("touchesBegan");

        if (!isInputBlocked()) {
            beginPress();

            TriggerLogger.log("isPush = true");
            this.pressed = true;
            this.hitRect.set(getVisibleRect());
            setTouchCount(1);

            // In press-trigger mode with a delegate and state other than 1, the button fires on
            // touch down instead of on release.
            if ((this.delegate != null) && (this.state != 1) && RootViewController.isPressTriggerEnabled()) {
                SoundManager.getInstance().playSe("SE7");

                notifyTouched(event);
            }

            invalidate();
        }
    }

    /**
     * A positive width and height load a scaled bitmap. Example: w 0 loads the bitmap at full
     * size.
     */
    public void setOffImageFromName(String name, int w, int h) {
        if ((w > 0) && (h > 0)) {
            Bitmap bmp = DownloadManager.loadScaledBitmap(name, w, h);

            setOffImage(bmp);
        } else {
            Bitmap bmp = DownloadManager.loadBitmap(name);

            setOffImage(bmp);
        }
    }

    protected void applyTitleBackground(boolean enabled) {
        if (this.titleView != null) {
            if (enabled) {
                this.titleView.setBackgroundColor(Color.alpha(APKExpansionFilesDownloaderActivitya.titleEnabledColor));
            } else {
                this.titleView.setBackgroundColor(Color.alpha(APKExpansionFilesDownloaderActivitya.titleDisabledColor));
            }
        }
    }

    /**
     * Decodes the action and dispatches it. The pointer index sits in bits 8-15, so action 0x0105
     * gives index 1. Codes 0 and 5 count as down, 1 and 6 as up, 2 as move and 3 as cancel. The
     * method always returns true and so consumes the event.
     */
    public final boolean handleTouch(MotionEvent event) {
        int action = event.getAction();
        // the pointer index is stored in bits 8-15 of the action
        int pointerIndex = (action & 0xFF00) >> 8;
        // Stored before dispatch so that beginPress and endPress see this event's pointer.
        this.currentPointerId = Integer.valueOf(event.getPointerId(pointerIndex));
        int maskedAction = action & MotionEvent.ACTION_MASK;

        if ((maskedAction == 0) || (maskedAction == 5)) {
            onTouchDown(event);
        } else if ((maskedAction != 1) && (maskedAction != 6)) {
            if (maskedAction == 2) {
                onTouchMove(event);
            } else if (maskedAction == 3) {
                onTouchCancel(event);
            }
        } else {
            onTouchUp(event);
        }

        return true;
    }

    /**
     * touchCount only changes while input is not blocked. It becomes 1 when the point lies inside
     * the visible rect and 0 outside it, and redrawing happens only on a change.
     */
    public void touchMoved(int action, int numTaps, int numTouches, int x, int y) {
        if (!isInputBlocked()) {
            int touchCount = 0;
            // Callers pass raw screen coordinates, which match the global rect from
            // getVisibleRect.
            if (getVisibleRect().contains(x, y)) {
                touchCount = 1;
            }

            if (touchCount != this.touchCount) {
                setTouchCount(touchCount);

                invalidate();
            }
        }
    }

    public void touchEnded(int action, int numTaps, int numTouches, int x, int y) {
        touchEnded(action, numTaps, numTouches, x, y, null);
    }

    public void touchEnded(int action, int numTaps, int numTouches, int x, int y, MotionEvent event) {
        TriggerLogger.log("touchesEndedByEventParams");

        if (!isInputBlocked()) {
            // endPress runs first, so holdPending and the pointer claim are already updated when
            // the release test below reads them.
            endPress();

            // Release path. Every branch clears pressed and scales back. A click fires only for a
            // held press that is sticky, or that is neither holdPending nor a multi touch, and
            // that releases inside the rect saved at touch down.
            if ((!this.pressed) || ((!this.sticky) && (this.holdPending)) || ((!this.sticky) && (numTouches > 1))) {
                this.pressed = false;

                setTouchCount(0);
                invalidate();
            } else {
                this.pressed = false;

                setTouchCount(0);
                invalidate();

                // The x and y here are raw screen coordinates from onTouchUp, the same space as
                // hitRect.
                if (this.hitRect.contains(x, y)) {
                    // Release-trigger mode. This fires only with a delegate, state 0 and
                    // press-trigger off, which is the opposite case of touchBegan. A tutorial key
                    // that equals this button's key resets the script event first.
                    if ((this.delegate != null) && (this.state == 0) && (!RootViewController.isPressTriggerEnabled())) {
                        if ((TouchButton.currentKey != null) && (TouchButton.currentKey.equals(this.tutorialKey))) {
                            ScriptEventView.obtain().resetEvent();
                        }
                        SoundManager.getInstance().playSe("SE1");

                        notifyTouched(event);
                    }
                }
            }

            // With several pointers down, the shared claim is cleared whichever button held it.
            if (numTouches > 1) {
                TouchButton.activePointerId = null;
            }
        }
    }

    /**
     * The pointer id travels in the numTaps parameter. x and y here are view-local, but touchBegan
     * does not use them.
     */
    public void onTouchDown(MotionEvent event) {
        int action = event.getAction();
        int pointerIndex = (action & 0xFF00) >> 8;
        int pointerId = event.getPointerId(pointerIndex);
        touchBegan(event.getAction(), pointerId, event.getPointerCount(), (int) event.getX(), (int) event.getY(), event);
    }

    /**
     * Passes raw screen coordinates so that touchEnded can test them against the global hitRect.
     */
    public void onTouchUp(MotionEvent event) {
        int action = event.getAction();
        int pointerIndex = (action & 0xFF00) >> 8;
        int pointerId = event.getPointerId(pointerIndex);
        touchEnded(event.getAction(), pointerId, event.getPointerCount(), (int) event.getRawX(), (int) event.getRawY(), event);
    }

    /**
     * Clears the press without ever firing a click. endPress releases the shared pointer claim if
     * this button held it.
     */
    public void onTouchCancel(MotionEvent event) {
        TriggerLogger.log("touchesCancelled");

        this.pressed = false;
        endPress();
        setTouchCount(0);
        invalidate();
    }

    /**
     * Disabling builds a dimmed overlay by masking the off image with a translucent dark grey at
     * alpha 0.7. Enabling recycles that overlay. With no off image nothing changes.
     */
    protected void updateDimmed(boolean enabled) {
        if (this.offDrawable != null) {
            if (!enabled) {
                this.dimmedBitmap = BitmapMasker.applyAlphaMask(this.offDrawable.getBitmap(), ResourceUtil.toArgbColor(0.3F, 0.3F, 0.3F, 0.7F));
            } else if (this.dimmedBitmap != null) {
                this.dimmedBitmap.recycle();
                this.dimmedBitmap = null;
            }

        }
    }

    /**
     * Any command other than "back" is always consumed and never fires. "back" fires only while the
     * button is visible and input is globally enabled. It returns false when hidden or disabled so
     * the caller can pass the command on.
     */
    public boolean handleCommand(String command) {
        if (command.equals("back")) {
            if (getVisibility() == FrameLayout.VISIBLE && TouchButton.staticEnabled) {
                // Unlike the release path, the state field is not checked here.
                if (this.delegate != null && !RootViewController.isPressTriggerEnabled()) {
                    if ((TouchButton.currentKey != null)
                            && (TouchButton.currentKey.equals(this.tutorialKey))) {
                        ScriptEventView.obtain().resetEvent();
                    }
                    SoundManager.getInstance().playSe("SE1");

                    notifyTouched(null);
                }

                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * Unregisters from the back-key handler, then drops children, the delegate and the bitmaps.
     * The rect fields and paint become null, so later touch handling, setFrame, or setLayoutParams
     * with non-null params would dereference null. The drawable fields keep their recycled
     * bitmaps, which onDraw skips through its isRecycled checks.
     */
    public void recycle() {
        RootViewController.getInstance().getBackKeyHandler().unregister((Object) this);

        clearAnimation();

        ResourceUtil.removeAllChildren(this);

        this.delegate = null;
        this.titleView = null;

        if (this.dimmedBitmap != null) {
            this.dimmedBitmap.recycle();
            this.dimmedBitmap = null;
        }

        recycleDrawable(this.offDrawable);
        recycleDrawable(this.onDrawable);

        this.baseFrame = null;
        this.onImageBounds = null;
        this.offImageBounds = null;
        this.hitRect = null;
        this.boundsOfOnDraw = null;
        this.paint = null;
    }

    /**
     * Raw screen coordinates, compared against the global visible rect in touchMoved.
     */
    public void onTouchMove(MotionEvent event) {
        int action = event.getAction();
        int pointerIndex = (action & 0xFF00) >> 8;
        int pointerId = event.getPointerId(pointerIndex);
        touchMoved(event.getAction(), pointerId, event.getPointerCount(), (int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * Both constructors call this before any image is set.
     */
    protected void initialize() {
        setBackgroundColor(Color.TRANSPARENT);

        this.pressedScale = 1.2F;
        this.state = 0;
        this.touchCount = 0;
        this.sticky = false;
    }

    /**
     * The view is created when titleView is still null. The method returns true in every case.
     */
    public boolean ensureTitleView() {
        if (this.titleView == null) {
            this.titleView = new TextView(getContext());

            LayoutParams layoutParams = (LayoutParams) getLayoutParams();

            if (layoutParams != null) {
                int width = layoutParams.width;
                int height = layoutParams.height;
                LayoutParams layout = new LayoutParams(width, layoutParams.height);
                layout.gravity = Gravity.LEFT;
                layout.setMargins(0 + APKExpansionFilesDownloaderActivitya.titleMarginLeft, 0, 0, height);

                this.titleView.setLayoutParams(layout);
            }
            this.titleView.setGravity(APKExpansionFilesDownloaderActivitya.titleGravity);
            this.titleView.setBackgroundColor(Color.TRANSPARENT);
            this.titleView.setTextColor(Color.WHITE);
            this.titleView.setTextSize(14.0F);
            this.titleView.setLines(1);

            addView(this.titleView);
        }

        return true;
    }

    /**
     * Returns a new rect in global screen coordinates on each call.
     */
    public Rect getVisibleRect() {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);

        return rect;
    }

    /**
     * Input is blocked while global input is off, or while a tutorial key is set that differs from
     * this button's key.
     */
    public boolean isInputBlocked() {
        return ((TouchButton.currentKey != null) && (!TouchButton.currentKey.equals(this.tutorialKey))) || (!TouchButton.staticEnabled);
    }

    public Rect getBaseFrame() {
        return this.baseFrame;
    }

    public Rect getBoundsOfOnDraw() {
        return this.boundsOfOnDraw;
    }

    /**
     * Example: leftMargin 10 and width 100 give x = 10 + 50 = 60. It needs FrameLayout params and
     * returns (0, 0) when there are none.
     */
    public Point getCenter() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        int x;
        int y;
        if (layoutParams != null) {
            x = layoutParams.leftMargin + (layoutParams.width / 2);
            y = layoutParams.topMargin + layoutParams.height / 2;
        } else {
            x = 0;
            y = 0;
        }

        return new Point(x, y);
    }

    /**
     * offDrawable stays null until setOffImage receives a non-null bitmap, so that must happen
     * before this call.
     */
    public Bitmap getOffImage() {
        return this.offDrawable.getBitmap();
    }

    /**
     * Example: margins 10 and 20 with size 100 by 50 give (10, 20, 110, 70). Params that are not
     * FrameLayout params are cast to LinearLayout.LayoutParams. With no params, the cast of null
     * succeeds and the rect is (0, 0, 0, 0).
     */
    public Rect getRect() {
        int x = 0,y = 0,width = 0,height = 0;

        ViewGroup.MarginLayoutParams layoutParams = null;

        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        } else {
            layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        }

        if (layoutParams != null) {
            x = layoutParams.leftMargin;
            y = layoutParams.topMargin;
            width = layoutParams.width;
            height = layoutParams.height;
        }

        return new Rect(x, y, width + x, height + y);
    }

    /**
     * ensureTitleView creates the title if needed, so this getter, like getTitleColor, builds a
     * title view as a side effect and never takes the 0 branch.
     */
    public int getTitleAlignment() {
        ensureTitleView();

        return this.titleView != null ? this.titleView.getGravity() : 0;
    }

    public int getTitleColor() {
        ensureTitleView();

        return this.titleView != null ? this.titleView.getTextColors().getDefaultColor() : 0;
    }

    /**
     * Only when no active pointer exists yet does this button claim it with its own pointer id.
     * Otherwise the press is marked as held.
     */
    public void beginPress() {
        if (TouchButton.activePointerId == null) {
            TouchButton.activePointerId = this.currentPointerId;
            this.holdPending = false;
        } else {
            this.holdPending = true;
        }
    }

    /**
     * If this button's pointer holds the claim, it releases it and clears holdPending on a single
     * touch. Otherwise holdPending clears only for pointer id 0 while still touched.
     * currentPointerId is always cleared, so the next event sets it again.
     */
    public void endPress() {
        if (TouchButton.activePointerId == this.currentPointerId) {
            TouchButton.activePointerId = null;
            if (this.touchCount <= 1) {
                this.holdPending = false;
            }
        } else if ((this.touchCount >= 1) && (this.currentPointerId.intValue() == 0)) {
            this.holdPending = false;
        }
        this.currentPointerId = null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attached without a parent, any press claim is released.
        if (getParent() == null)
            endPress();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // recycle nulls this rect, so it is created again here.
        if (this.boundsOfOnDraw == null) {
            this.boundsOfOnDraw = new Rect();
        }

        // Refreshed on every draw, so getBoundsOfOnDraw returns the global rect of the last draw.
        getGlobalVisibleRect(this.boundsOfOnDraw);

        // Images are drawn only while the visibility is VISIBLE. The on image needs touchCount 1
        // and a live bitmap, as do the off and dimmed layers.
        if (getVisibility() == View.VISIBLE) {
            if ((this.touchCount == 1) && (this.onDrawable != null) && (!this.onDrawable.getBitmap().isRecycled())) {

                if (this.onImageBounds.width() == this.baseFrame.width()) {
                    this.onDrawable.setBounds(this.baseFrame);
                    this.onDrawable.draw(canvas);
                } else {
                    this.onDrawable.setBounds(this.baseFrame);
                    this.onDrawable.draw(canvas);
                }
            } else if ((this.offDrawable != null) && (!this.offDrawable.getBitmap().isRecycled())) {
                if (this.offImageBounds.width() == this.baseFrame.width()) {
                    this.offDrawable.setBounds(this.baseFrame);
                    this.offDrawable.draw(canvas);
                } else {
                    this.offDrawable.setBounds(this.baseFrame);
                    this.offDrawable.draw(canvas);
                }
            }

            // The overlay is drawn after the base image, so it covers it.
            if ((this.dimmedBitmap != null) && (!this.dimmedBitmap.isRecycled())) {
                // When the off image is as wide as the frame, its full bounds are scaled into
                // baseFrame. Otherwise the bitmap is drawn unscaled at baseFrame's top-left
                // corner.
                if (this.offImageBounds.width() == this.baseFrame.width()) {
                    canvas.drawBitmap(this.dimmedBitmap, this.offImageBounds, this.baseFrame, this.paint);
                } else {
                    canvas.drawBitmap(this.dimmedBitmap, this.baseFrame.left, this.baseFrame.top, this.paint);
                }
            }
        }
        super.onDraw(canvas);
    }

    /**
     * A hidden or disabled button returns false and does not consume the event. If it still shows
     * a press, the press state and the shared claim are reset.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int pointerID = (action & 0xFF00) >> 8;
        boolean handle = false;
        this.currentPointerId = Integer.valueOf(event.getPointerId(pointerID));

        if ((getVisibility() == View.VISIBLE) && isEnabled()) {
            handle = handleTouch(event);
        } else if (this.touchCount != 0) {
            this.pressed = false;
            TouchButton.activePointerId = null;
            this.holdPending = false;
            this.currentPointerId = null;
            setTouchCount(0);
        }

        return handle;
    }

    public void setDelegate(ButtonDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Acts only on a change. Example: two setEnabled(false) calls build the dimmed overlay once.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (super.isEnabled() != enabled) {
            super.setEnabled(enabled);

            applyTitleBackground(enabled);
            updateDimmed(enabled);
        }
    }

    public void setFrame(Rect frame) {
        if (frame != null) {
            // baseFrame keeps its left and top. Its right and bottom become left + width and
            // top + height.
            this.baseFrame.right = (this.baseFrame.left + frame.width());
            this.baseFrame.bottom = (this.baseFrame.top + frame.height());
            LayoutParams layoutParams = new LayoutParams(frame.width(), frame.height());

            layoutParams.gravity = Gravity.LEFT;
            // The right and bottom margins take the frame's right and bottom values.
            layoutParams.setMargins(frame.left, frame.top, frame.right, frame.bottom);

            setLayoutParams(layoutParams);

            // Resizes an existing title to the new frame.
            if (this.titleView != null) {
                int width = layoutParams.width + 0;
                int height = layoutParams.height;
                LayoutParams layout = new LayoutParams(width, layoutParams.height);
                layout.gravity = Gravity.LEFT;
                layout.setMargins(0 + APKExpansionFilesDownloaderActivitya.titleMarginLeft, 0, 0, height);

                this.titleView.setLayoutParams(layout);
            }
        }
    }

    /**
     * Keeps baseFrame in step with the params. A width of MATCH_PARENT (-1) gives right = left -
     * 1, so baseFrame only tracks exact pixel sizes. A title view that has no params yet gets
     * params of the button's size.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layout) {
        super.setLayoutParams(layout);

        if (layout != null) {
            this.baseFrame.right = (this.baseFrame.left + layout.width);
            this.baseFrame.bottom = (this.baseFrame.top + layout.height);

            if ((this.titleView != null) && (this.titleView.getLayoutParams() == null)) {
                int width = layout.width;
                int height = layout.height;
                LayoutParams layType = new LayoutParams(width, layout.height);
                layType.gravity = Gravity.LEFT;
                layType.setMargins(0 + APKExpansionFilesDownloaderActivitya.titleMarginLeft, 0, 0, height);

                this.titleView.setLayoutParams(layType);
            }
        }
    }

    /**
     * Sets params without updating baseFrame or the title.
     */
    public void setLayoutParamsSuper(ViewGroup.LayoutParams layout) {
        super.setLayoutParams(layout);
    }

    /**
     * A null image hides the button and keeps the previous drawable. A non-null image makes the
     * button visible and sets the off bounds to the image size.
     */
    public void setOffImage(Bitmap offImage) {
        if (offImage != null) {
            setVisibility(View.VISIBLE);

            this.offDrawable = new BitmapDrawable(offImage);
            this.offImageBounds.top = 0;
            this.offImageBounds.left = 0;
            this.offImageBounds.right = offImage.getWidth();
            this.offImageBounds.bottom = offImage.getHeight();
        } else {
            setVisibility(View.INVISIBLE);
        }

        invalidate();
    }

    /**
     * Uses the current baseFrame size. A zero size, before any layout params are set, loads the
     * image at full size.
     */
    public void setOffImageForFileName(String fileName) {
        setOffImageFromName(fileName, this.baseFrame.width(), this.baseFrame.height());
    }

    /**
     * Recycles the previous on bitmap first, so a caller must not pass that same bitmap back in.
     * The left and top of onImageBounds stay 0.
     */
    public void setOnImage(Bitmap onImage) {
        recycleDrawable(this.onDrawable);

        this.onDrawable = (onImage != null) ? new BitmapDrawable(onImage) : null;

        if (onImage != null) {
            this.onImageBounds.right = onImage.getWidth();
            this.onImageBounds.bottom = onImage.getHeight();
        }
        invalidate();
    }

    /**
     * Compares by reference. The line count is the number of "\n"-separated parts: "A\nB" gives 2,
     * and "A\n" gives 1 because split drops trailing empty strings. A null title fails at split.
     */
    public void setTitle(String title) {
        if (this.title != title) {
            this.title = title;
            if (ensureTitleView()) {
                int length = this.title.split("\n").length;
                this.titleView.setLines(length);
                this.titleView.setText(this.title);
            }
        }
    }

    public void setTitleAlignment(int alignment) {
        ensureTitleView();

        if (this.titleView != null) {
            this.titleView.setGravity(alignment);
        }
    }

    public void setTitleColor(int color) {
        if (ensureTitleView()) {
            this.titleView.setTextColor(color);
        }
    }

    public void setTitleSize(float size) {
        if (ensureTitleView()) {
            this.titleSize = size;

            this.titleView.setTextSize(this.titleSize);
        }
    }

    /**
     * Animates only when the count changes: to pressedScale when it is above 0, and back to 1.0
     * when it is 0. A pressedScale of 1.0 starts no animation.
     */
    protected void setTouchCount(int count) {
        if (this.touchCount != count) {
            this.touchCount = count;

            if (this.pressedScale != 1.0F) {
                ScaleAnimation action = null;
                if (this.touchCount <= 0) {
                    action = ViewAnimations.scaleAroundCenter(this, 0.1F, 1.0F, 1.0F);
                } else {
                    action = ViewAnimations.scaleAroundCenter(this, 0.1F, this.pressedScale, this.pressedScale);
                }

                if (action != null) {
                    startAnimation(action);
                }
            }
        }
    }

    public void setTutorialKey(String tutorialKey) {
        this.tutorialKey = tutorialKey;
    }

    /**
     * Skips the update and redraw when the visibility is unchanged.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);

            invalidate();
        }
    }
}
