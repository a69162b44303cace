/*
 * Turns touch events into scrolling of a content rectangle inside a limit rectangle. Up to three
 * pointers, keyed by ids 0 to 2, are tracked in lastTouch. A pointer that goes down outside every
 * touch region drags the content as it moves. On release, its velocity may start a fling: two
 * ScrollAnimators run it, and update applies them each frame. Each content move made through
 * offsetContent is clamped to limitBounds. Gesture outcomes go to the GestureCallback listener,
 * and release nulls the state, so no method may be called afterwards.
 */
package jp.co.bellatix.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.ArrayList;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

public class TouchScrollController implements Updatable, ScrollListener {

    /**
     * Screen areas where a touch stops any scroll instead of starting a drag.
     */
    protected ArrayList<RectF> touchRegions;
    /**
     * Ids of pointers that went down outside the touch regions; only these drag or fling.
     */
    protected ArrayList<Integer> activePointers;
    /**
     * Last seen position for each pointer slot; (−1, −1) marks a free slot.
     */
    protected PointF[] lastTouch;
    protected long[] touchDownTime;
    /**
     * Final content origin of the current scroll, applied when the x animator finishes.
     */
    protected PointF target;
    /**
     * Shared scratch point: updatePointer returns it and nearestPointer overwrites it, so its
     * value does not survive between those calls.
     */
    protected PointF tempPoint;
    /**
     * Position of the most recent down of any pointer, used for the drag threshold.
     */
    protected PointF downPoint;
    protected RectF contentBounds;
    protected RectF limitBounds;
    protected ScrollAnimator xScroller;
    protected ScrollAnimator yScroller;
    protected int maxFlingVelocity;
    protected int minFlingVelocity;
    protected GestureCallback listener;
    protected VelocityTracker mVelocityTracker;
    protected boolean enabled;
    protected boolean tapEnabled;
    protected boolean scrolling;
    /**
     * When false, drag and fling deltas are negated, so the content moves opposite to the finger.
     */
    protected boolean inverted;

    public TouchScrollController(Context context) {
        contentBounds = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        limitBounds = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        enabled = true;
        lastTouch = new PointF[3];
        touchDownTime = new long[3];

        downPoint = new PointF();
        tempPoint = new PointF();
        touchRegions = new ArrayList<>();
        activePointers = new ArrayList<>();
        xScroller = new ScrollAnimator();
        yScroller = new ScrollAnimator();
        target = new PointF(0.0F, 0.0F);
        inverted = false;
        tapEnabled = true;
        scrolling = false;

        // All three slots start free.
        for (int i = 0; i < this.lastTouch.length; ++i) {
            this.lastTouch[i] = new PointF(-1.0F, -1.0F);
        }

        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        GlUtils.logInfo("", "_minimum_fling_velocity = " + minFlingVelocity + ", _maximum_fling_velocity = " + maxFlingVelocity);

        // Only the x animator gets this listener, so onFinished and onStopped come from the x axis
        // alone.
        if (xScroller != null) {
            this.xScroller.setListener(this);
        }

        tapEnabled = true;
    }

    public void setInverted(boolean enabled) {
        inverted = enabled;
    }

    private void flingWithVelocity(float velocityX, float velocityY) {
        // The listener's onScroll receives the velocity after the same sign rule that drags use.
        if (!inverted) {
            velocityX = -velocityX;
            velocityY = -velocityY;
        }
        if (listener != null) {
            listener.onScroll(velocityX, velocityY);
        }
        fling(velocityX, velocityY);
    }

    protected float computeDistance(float x, float y, float tx, float ty) {
        // Euclidean distance between (x, y) and (tx, ty).
        return (float) Math.sqrt((float) Math.pow(x - tx, 2.0) + (float) Math.pow(y - ty, 2.0));
    }

    protected PointF updatePointer(MotionEvent motionEvent, int touchId) {
        try {
            // The pointer id is used as an index here; if that read throws, the first pointer's
            // position is used instead.
            tempPoint.set(motionEvent.getX(touchId), motionEvent.getY(touchId));
        } catch (Exception e) {
            tempPoint.set(motionEvent.getX(), motionEvent.getY());
        }
        return tempPoint;
    }

    @Override
    public void onFinished() {
        // Snaps the content to the scroll target before calling onTap.
        offsetContent(target.x, target.y);
        if (listener != null) {
            listener.onTap();
        }
    }

    protected void fling(float velocityX, float velocityY) {
        // Velocity is capped at ±3000 on each axis, and the distance scales with the larger
        // component. Velocities of 2000 and −1000 give factor 0.4 and a move of (800, −400) over
        // 2000 ms; 6000 is capped to 3000, giving factor 0.6 and a move of 1800.
        float x = Math.min(Math.max(velocityX, -3000.0F), 3000.0F);
        float y = Math.min(Math.max(velocityY, -3000.0F), 3000.0F);
        float changer = Math.max(Math.abs(x), Math.abs(y)) / 5000.0F;

        this.scrollTo(getContentBounds().left + x * changer, getContentBounds().top + y * changer, 2000L);
    }

    public void scrollTo(float x, float y, long duration) {
        // Stopping first fires onStopped, so each new scroll notifies onLongPress; the animators
        // then get distances relative to the current origin.
        stopScrolling();
        xScroller.start(x - getContentBounds().left, duration);
        yScroller.start(y - getContentBounds().top, duration);
        target.set(x, y);
    }

    public void setMinFlingVelocity(int velocity) { minFlingVelocity = velocity; }

    public void addTouchRegion(int x, int y, int width, int height) { touchRegions.add(new RectF(x, y, x + width, y + height)); }

    public void update(long step) {
        xScroller.update(step);
        yScroller.update(step);

        // Each value is the eased movement since the previous frame, so it is added to the current
        // origin rather than replacing it.
        float scaleGiven = xScroller.currentValue();
        float scale2 = yScroller.currentValue();

        float xPos = contentBounds.left + scaleGiven;
        float yPos = contentBounds.top + scale2;

        if (xPos < limitBounds.left) {
            xScroller.onTimeChanged(200L);
        }

        if (yPos <= limitBounds.top) {
            yScroller.onTimeChanged(200L);
        }

        // The new origin is clamped by offsetContent.
        offsetContent(xPos, yPos);
    }

    public void setContentBounds(RectF content) {
        contentBounds.set(content.left, content.top, content.right, content.bottom);
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Extracts the pointer index from the action bits, then looks up that pointer's id.
        int index = (MotionEvent.ACTION_POINTER_INDEX_MASK & action) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int touchId = motionEvent.getPointerId(index);
        int count = motionEvent.getPointerCount();

        // Pointers with id 3 or more are ignored entirely, since the per-pointer arrays hold three
        // slots.
        if (touchId < 3) {
            // The tracker is created lazily and kept until ACTION_UP or release.
            if (this.mVelocityTracker == null) {
                this.mVelocityTracker = VelocityTracker.obtain();
            }
            this.mVelocityTracker.addMovement(motionEvent);

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (listener != null) {
                        // Masked action 0 is ACTION_DOWN and 5 is ACTION_POINTER_DOWN; each maps
                        // to the listener callback named here.
                        if ((action & MotionEvent.ACTION_MASK) == 0) {
                            listener.onTouchUp(motionEvent);
                        } else if ((action & MotionEvent.ACTION_MASK) == 5) {
                            listener.onFling(motionEvent);
                        }
                    }

                    tempPoint = updatePointer(motionEvent, touchId);
                    downPoint.set(tempPoint);
                    this.lastTouch[touchId].set(tempPoint.x, tempPoint.y);
                    touchDownTime[touchId] = System.currentTimeMillis();

                    // A down inside a touch region stops any scroll and keeps the pointer out of
                    // activePointers, so it cannot drag.
                    if (!isInTouchRegion(tempPoint.x, tempPoint.y)) {
                        this.activePointers.add(touchId);
                    } else {
                        stopScrolling();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < count; i++) {

                        int movedId = motionEvent.getPointerId(i);
                        int M_index = motionEvent.findPointerIndex(movedId);
                        float x = motionEvent.getX(M_index);
                        float y = motionEvent.getY(M_index);
                        // Moved points are matched to the nearest tracked slot, not by pointer id.
                        int touchIndex = nearestPointer(x, y);
                        if (touchIndex != -1) {
                            // A slot that is tracked but not active only follows the finger.
                            if (activePointers.indexOf(touchIndex) == -1) {
                                lastTouch[touchIndex].set(x, y);
                            } else {
                                float newX = x - lastTouch[touchIndex].x;
                                float newY = y - lastTouch[touchIndex].y;
                                if (!inverted) {
                                    newX = -newX;
                                    newY = -newY;
                                }

                                // The delta is added to the current origin to give the new origin.
                                newX += contentBounds.left;
                                newY += contentBounds.top;

                                Rect rect = RootViewController.getScreenRect();
                                int width = rect.width();
                                // A drag starts only once the finger is at least 0.5% of the
                                // screen height from downPoint; a screen 1080 pixels high needs
                                // 5.4 pixels.
                                float distance = rect.height() * 0.005F;
                                float _distance = computeDistance(downPoint.x, downPoint.y, x, y);

                                if (isEnabled() && _distance >= distance) {
                                    scrolling = true;
                                    offsetContent(newX, newY);
                                } else {
                                    scrolling = false;
                                }
                                // Updated even below the threshold, so each move applies only the
                                // delta since the last event.
                                lastTouch[touchIndex].set(x, y);
                            }
                        }
                    }

                    if (this.listener != null) {
                        this.listener.onTouchMove(motionEvent);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    boolean flag = false;
                    // Masked action 6 is ACTION_POINTER_UP: one of several fingers was lifted.
                    if ((action & MotionEvent.ACTION_MASK) == 6) {
                        // Velocities are in pixels per second, capped at maxFlingVelocity.
                        this.mVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        int pointerindex = motionEvent.getActionIndex();
                        int pointerid = motionEvent.getPointerId(pointerindex);

                        float velocityX = mVelocityTracker.getXVelocity(pointerid);
                        float velocityY = mVelocityTracker.getYVelocity(pointerid);

                        // For this lift, a fling needs scrolling to be false, at least
                        // minFlingVelocity on either axis, the pointer to be active and the
                        // controller enabled.
                        if (!scrolling) {
                            if (!(Math.abs(velocityY) >= minFlingVelocity) && !(Math.abs(velocityX) >= minFlingVelocity)) {
                                GlUtils.logInfo("TouchScrollController", "velocityX = " + velocityX + ", velocityY = " + velocityY);
                            } else if (activePointers.indexOf(touchId) != -1 && isEnabled()) {
                                GlUtils.logInfo("TouchScrollController", "canMoveFliking_1");
                                flingWithVelocity(velocityX, velocityY);
                                flag = true;
                                scrolling = false;
                            }
                        }

                        // If any remaining pointer's velocity has a negative dot product with the
                        // lifted pointer's, the fingers moved in opposing directions, and the
                        // tracker's samples are cleared.
                        for (int i = 0; i < count; i++)
                        {
                            if (i != pointerindex)
                            {
                                int pId = motionEvent.getPointerId(i);
                                float back = mVelocityTracker.getXVelocity(pId) * velocityX;
                                float across = mVelocityTracker.getYVelocity(pId) * velocityY;
                                if (across + back < 0.0f)
                                {
                                    mVelocityTracker.clear();
                                    break;
                                }
                            }
                        }
                    } else {
                        // For ACTION_UP or ACTION_CANCEL, the first pointer's velocity is used.
                        VelocityTracker tracker = mVelocityTracker;
                        int id = motionEvent.getPointerId(0);

                        tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        float velocity1 = tracker.getYVelocity(id);
                        float velocity2 = tracker.getXVelocity(id);
                        // Here a fling needs scrolling to be true and a speed strictly above the
                        // minimum on either axis.
                        if (this.scrolling)
                            if ( !(Math.abs(velocity1) > minFlingVelocity) && !(Math.abs(velocity2) > minFlingVelocity) )
                            {
                                GlUtils.logInfo("TouchScrollController", "velocityX = " + velocity1 + ",, velocityY = " + velocity2);
                                GlUtils.logInfo("TouchScrollController", "_minimum_velocity = " + minFlingVelocity);
                            }
                            else if (this.activePointers.indexOf(touchId) != -1 && isEnabled())
                        {
                            GlUtils.logInfo("TouchScrollController", "canMoveFliking_2");
                            // Arguments go in x, y order, since velocity2 holds X and velocity1
                            // holds Y.
                            flingWithVelocity(velocity2, velocity1);
                            flag = true;
                            scrolling = false;
                        }

                        // Only ACTION_UP recycles the tracker; after a cancel it is kept for the
                        // next gesture.
                        if ((action & MotionEvent.ACTION_MASK) == 1 && this.mVelocityTracker != null)
                        {
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }
                    }

                    // Frees the slot and drops the pointer from the active list, whatever happened
                    // above.
                    lastTouch[touchId].set(-1.0F, -1.0F);

                    if (this.activePointers.indexOf(touchId) != -1) {
                        this.activePointers.remove(this.activePointers.indexOf(touchId));
                    }

                    // Without a fling, masked action 1 (UP) reports onTouchStart, 6 reports
                    // onDoubleTap and 3 (CANCEL) reports onTouchCancel.
                    if (!flag && this.listener != null) {
                        if ((action & MotionEvent.ACTION_MASK) == 1) {
                            listener.onTouchStart(motionEvent);
                        } else if ((action & MotionEvent.ACTION_MASK) == 6) {
                            listener.onDoubleTap(motionEvent);
                        } else if ((action & MotionEvent.ACTION_MASK) == 3) {
                            listener.onTouchCancel(motionEvent);
                        }

                        long tapTime = System.currentTimeMillis();
                        if (touchId == 0 || touchId == 3) {
                            long _finger_tap_maximum_time = tapTime - touchDownTime[touchId];
                            // A press shorter than 700 ms from its down also calls onShowPress
                            // when tapEnabled.
                            if (_finger_tap_maximum_time < 700L) {
                                if (tapEnabled) {
                                    GlUtils.logInfo("TouchScrollController", "onTap");
                                    listener.onShowPress(motionEvent);
                                }
                            } else {
                                GlUtils.logInfo("TouchScrollController", "TapTime = " + (tapTime - touchDownTime[touchId]));
                            }
                        } else {
                            GlUtils.logInfo("TouchScrollController", "touchId = " + touchId);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setInterpolator(Easing interp) {
        this.xScroller.setInterpolator(interp);
        this.yScroller.setInterpolator(interp);
    }

    public void setListener(GestureCallback listener) { this.listener = listener; }

    public void setEnabled(boolean e) { this.enabled = e; }

    @Override
    public void onStopped() {
        if (this.listener != null) {
            this.listener.onLongPress();
        }
    }

    /**
     * Moves the content origin to (x, y), keeping its size, then clamps it.
     */
    public void offsetContent(float x, float y) {
        this.contentBounds.offsetTo(x, y);
        this.clampContent();
    }

    public void setLimitBounds(RectF limit) {
        this.limitBounds.set(limit.left, limit.top, limit.right, limit.bottom);
    }

    /**
     * Returns the tracked slot closest to (x, y), or −1 when all slots are free; tempPoint holds
     * the best candidate during the scan. With slots at (0, 0) and (10, 0) and a point at (8, 0),
     * slot 1 is returned.
     */
    protected int nearestPointer(float x, float y) {
        int nearest = -1;
        for(int i = 0; i < 3; i++) {
            if (lastTouch[i].x != -1.0F) {

                // On a tie the earlier slot is kept, since the comparison is strict.
                if (nearest == -1 || this.computeDistance(x, y, this.tempPoint.x, this.tempPoint.y) > this.computeDistance(x, y, this.lastTouch[i].x, this.lastTouch[i].y)) {
                    this.tempPoint.set(this.lastTouch[i].x, this.lastTouch[i].y);

                    nearest = i;
                }
            }
        }
        return nearest;
    }

    @Override
    public void release() {
        this.listener = null;
        // Release nulls all state, so any later call to this controller throws.
        if (this.mVelocityTracker != null) {
            this.mVelocityTracker.recycle();
        }
        this.mVelocityTracker = null;
        this.limitBounds = null;
        this.contentBounds = null;
        this.lastTouch = null;
        this.tempPoint = null;
        this.downPoint = null;
        if (this.touchRegions != null) {
            touchRegions.clear();
        }
        this.touchRegions = null;
        if (this.activePointers != null) {
            activePointers.clear();
        }
        this.activePointers = null;
        GlUtils.logVerbose("TouchScrollController");
    }

    public void setTapEnabled(boolean t) { this.tapEnabled = t; }

    public void stopScrolling() {
        // Each stop jumps its animator to the end without onFinished; only the x stop reports
        // onStopped.
        this.xScroller.stop();
        this.yScroller.stop();
    }

    protected boolean isInTouchRegion(float x, float y) {
        boolean result = false;
        for (int i = 0; i < this.touchRegions.size(); i++) {
            if (this.touchRegions.get(i).contains(x, y)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public RectF getContentBounds() {
        return contentBounds;
    }

    public RectF getLimitBounds() {
        return limitBounds;
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected void clampContent() {
        // Left and top are fixed first, then right and bottom, so when the content is wider than
        // the limit the right edge wins. With a limit from 0 to 100, content 150 wide at −10 first
        // moves to left 0, then to left −50.
        if (this.contentBounds.left <= this.limitBounds.left) {
            this.contentBounds.offsetTo(this.limitBounds.left, this.contentBounds.top);
        }

        if (this.contentBounds.top < this.limitBounds.top) {
            this.contentBounds.offsetTo(this.contentBounds.left, this.limitBounds.top);
        }

        if (this.limitBounds.right < this.contentBounds.right) {
            this.contentBounds.offsetTo( this.limitBounds.right - this.contentBounds.width(), this.contentBounds.top);
        }

        if (this.limitBounds.bottom < this.contentBounds.bottom) {
            this.contentBounds.offsetTo(this.contentBounds.left, this.limitBounds.bottom - this.contentBounds.height());
        }
    }
}
