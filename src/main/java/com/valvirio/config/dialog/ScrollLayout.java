/*
 * A FrameLayout that pans one inner content frame on both axes by dragging, flinging or animated
 * scrolling. Views added from outside are routed into that inner frame, and removals go to it as
 * well, so the add methods keep this layout to at most one direct child. The touch handlers share
 * the active pointer, last touch point and dragging flag. onInterceptTouchEvent starts a drag once
 * a move passes the touch slop, and onTouchEvent then scrolls by the scaled finger delta and
 * passes the release velocity to fling. The Scroller drives flings and smooth scrolls, and
 * computeScroll applies each step within the content bounds and reports the end to the listener.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

public class ScrollLayout extends FrameLayout {
	/**
	 * Time of the last smoothScrollBy call in AnimationUtils milliseconds; a call within 250 ms of
	 * the previous one jumps instead of animating.
	 */
	private long lastScrollTime;
	/**
	 * Last position of the active pointer; each move is measured against it and then replaces it.
	 */
	private float lastTouchX;
	private float lastTouchY;
	private Scroller scroller;
	/**
	 * Obtained lazily in onTouchEvent and recycled when a drag ends or is cancelled.
	 */
	private VelocityTracker velocityTracker;

	/**
	 * Density-scaled limits from ViewConfiguration: the maximum caps the computed release
	 * velocity, and the minimum decides whether a release flings.
	 */
	private int maxFlingVelocity;
	private int minFlingVelocity;
	/**
	 * Pixels a pointer must travel on either axis before onInterceptTouchEvent starts a drag.
	 */
	private int touchSlop;

	/**
	 * Receives every view added from outside; null after reset.
	 */
	private FrameLayout contentLayout;

	public ScrollListener scrollListener = null;
	public boolean pagingEnabled = false;
	public boolean clipsToBounds = true;
	public boolean bounces = true;
	public float minimumZoomScale = 0.1F;
	public float maximumZoomScale = 2.0F;
	/**
	 * When false, a down event in onTouchEvent does not start a drag.
	 */
	public boolean touchEnabled = true;
	/**
	 * Last value given to setClipChildren; since it starts true, setClipsToBounds(true) does
	 * nothing until clipping has been turned off.
	 */
	private boolean clipState = true;
	private boolean dragging = false;
	private boolean smoothScrollingEnabled = true;
	private boolean animating = false;
	/**
	 * Limits onScrollUpdate to one call until computeScroll clears the flag.
	 */
	private boolean scrollNotified = false;
	/**
	 * Keeps onScrollFinished from being sent more than once after a scroll.
	 */
	private boolean scrollEnded = false;
	/**
	 * -1 means no pointer is being tracked.
	 */
	private int activePointerId = -1;

	static {
		// Runs once when the class is loaded, before any instance is built.
		APKExpansionFilesDownloaderActivitya.initialize();
	}

	public ScrollLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Keeps an offset in the range 0 to content minus viewport, and returns 0 when the content
	 * fits or the position is negative. With viewport 300 and content 500, 350 becomes 200 and -10
	 * becomes 0.
	 */
	private int clampScroll(int position, int viewportSize, int contentSize) {
		if (viewportSize < contentSize && position >= 0) {
			if (viewportSize + position > contentSize)
				position = contentSize - viewportSize;
		} else {
			position = 0;
		}
		return position;
	}

	private void init(Context context) {
		DecelerateInterpolator interpolator = new DecelerateInterpolator(
				1.25F);
		scroller = new Scroller(getContext(), interpolator);
		setFocusable(true);
		// 262144 is FOCUS_BLOCK_DESCENDANTS, so this view takes focus in place of its children.
		setDescendantFocusability(262144);
		setWillNotDraw(false);
		ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration
				.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration
				.getScaledMaximumFlingVelocity();
		this.contentLayout = new FrameLayout(context);
		// Goes through the addView override: the view is the inner frame and there are no children
		// yet, so it becomes the single direct child.
		this.addView(this.contentLayout);
	}

	/**
	 * Compares a point in this view's coordinates with the first child's bounds shifted by the
	 * current scroll; false when there is no child.
	 */
	private boolean isInsideContent(int x, int y) {
		boolean inside = false;
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			if (x >= child.getLeft() - getScrollX()
					&& x < child.getRight() - getScrollX()
					&& y >= child.getTop() - getScrollY()
					&& y < child.getBottom() - getScrollY())
				inside = true;
		}
		return inside;
	}

	private void handlePointerUp(MotionEvent event) {
		// Bits 8 to 15 of the action hold the index of the pointer that went up.
		int pointerIndex = (event.getAction() & 0xFF00) >> 8;
		if (event.getPointerId(pointerIndex) == this.activePointerId) {
			int newPointerIndex;
			// Continues with the other of the first two pointers, so lifting index 0 moves
			// tracking to index 1, and the velocity is cleared so the switch is not read as
			// motion.
			if (pointerIndex == 0)
				newPointerIndex = 1;
			else
				newPointerIndex = 0;
			this.lastTouchX = event.getX(newPointerIndex);
			this.lastTouchY = event.getY(newPointerIndex);
			this.activePointerId = event.getPointerId(newPointerIndex);
			if (this.velocityTracker != null)
				this.velocityTracker.clear();
		}
	}

	/**
	 * The removeAllViews override only empties the inner frame, which stays a child. Once the
	 * field is null, add calls stop forwarding and add directly only when this layout has no
	 * child.
	 */
	public void reset() {
		removeAllViews();
		if (this.contentLayout != null)
			this.contentLayout.removeAllViews();
		this.contentLayout = null;
	}

	/**
	 * Sizes of zero or less fall back to the frame's size. The size is stored both as width and
	 * height and as right and bottom margins, because measureChildWithMargins sizes the child as
	 * leftMargin plus rightMargin by topMargin plus bottomMargin, which gives back width and
	 * height when left and top are 0.
	 */
	public void setContentSize(float width, float height) {
		Rect frame = getFrame();
		if (width <= 0.0F)
			width = frame.width();
		if (height <= 0.0F)
			height = frame.height();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) width, (int) height);
		params.setMargins(0, 0, (int) width, (int) height);
		// 3 is Gravity.LEFT.
		params.gravity = 3;
		this.contentLayout.setLayoutParams(params);
		Integer newScrollX;
		// Pulls the scroll back when it lies past the new end; null keeps that axis. With frame
		// width 300, content 400 and scrollX 250, 250 is greater than 100, so x becomes 100.
		if (getScrollX() > width - frame.width())
			newScrollX = (int) (width - frame.width());
		else
			newScrollX = null;
		Integer newScrollY;
		if (getScrollY() > height - frame.height())
			newScrollY = (int) (height - frame.height());
		else
			newScrollY = null;
		if (newScrollX != null || newScrollY != null)
			scrollTo(newScrollX != null ? newScrollX.intValue() : getScrollX(),
					newScrollY != null ? newScrollY.intValue() : getScrollY());
	}

	/**
	 * Any view other than the inner frame goes into the inner frame. Otherwise it is added
	 * directly only while this layout is empty. The other overloads follow the same rule.
	 */
	@Override
	public void addView(View view) {
		if ((this.contentLayout != null) && (view != this.contentLayout)) {
			this.contentLayout.addView(view);
			return;
		}
		if (getChildCount() != 0)
			return;
		super.addView(view);
	}

	@Override
	public void addView(View view, int index) {
		if ((this.contentLayout != null) && (view != this.contentLayout)) {
			this.contentLayout.addView(view, index);
			return;
		}
		if (getChildCount() != 0)
			return;
		super.addView(view, index);
	}

	@Override
	public void addView(View view, int index,
			ViewGroup.LayoutParams params) {
		if ((this.contentLayout != null) && (view != this.contentLayout)) {
			this.contentLayout.addView(view, index, params);
			return;
		}
		if (getChildCount() != 0)
			return;
		super.addView(view, index, params);
	}

	@Override
	public void addView(View view,
			ViewGroup.LayoutParams params) {
		if ((this.contentLayout != null) && (view != this.contentLayout)) {
			this.contentLayout.addView(view, params);
			return;
		}
		if (getChildCount() != 0)
			return;
		super.addView(view, params);
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		// Keeps the scroll bar offset from going negative.
		return Math.max(0, super.computeHorizontalScrollOffset());
	}

	@Override
	protected int computeHorizontalScrollRange() {
		int childCount = getChildCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Scroll bar range is the content's right edge, or the inner width when there is no child.
		return childCount != 0 ? getChildAt(0).getRight() : width;
	}

	/**
	 * Called during drawing. While the Scroller has steps, it applies each position within the
	 * content bounds through super.scrollTo and requests another frame. When the Scroller stops,
	 * onScrollFinished is sent once: either after a drag with no scroll change reported since the
	 * last clear, or once the Scroller reports finished.
	 */
	@Override
	public void computeScroll() {
		if (this.scroller.computeScrollOffset()) {
			int currX = this.scroller.getCurrX();
			int currY = this.scroller.getCurrY();
			if (getChildCount() != 0) {
				View child = getChildAt(0);
				super.scrollTo(
						clampScroll(currX, getWidth() - getPaddingRight()
								- getPaddingLeft(), child.getWidth()),
						clampScroll(currY, getHeight() - getPaddingBottom()
								- getPaddingTop(), child.getHeight()));
			}
			awakenScrollBars();
			// Keeps computeScroll running on later frames until the Scroller ends.
			postInvalidate();
			this.animating = true;
			// Cleared on every running step so the end of this run can be reported again.
			this.scrollEnded = false;
		} else {
			if ((this.scrollListener != null) && (!this.scrollEnded)
					&& (!this.scrollNotified) && (this.dragging)) {
				this.scrollListener.onScrollFinished(this);
				this.scrollEnded = true;
			}
			if ((!this.scrollEnded) && (this.scrollListener != null) && (this.scroller.isFinished())) {
				this.scrollListener.onScrollFinished(this);
				this.scroller.abortAnimation();
				this.scrollEnded = true;
			}
			// Also runs on every draw while idle, so the next scroll change sends onScrollUpdate
			// again.
			this.scrollNotified = false;
			this.animating = false;
		}
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return Math.max(0, super.computeVerticalScrollOffset());
	}

	@Override
	protected int computeVerticalScrollRange() {
		int childCount = getChildCount();
		int height = getHeight() - getPaddingBottom() - getPaddingTop();
		return childCount != 0 ? getChildAt(0).getBottom() : height;
	}

	/**
	 * When flinging is true, it starts a Scroller fling from the current offset at a third of the
	 * given velocity, bounded to 0 through content minus viewport on each axis; 1500 becomes 500.
	 * The listener is told either way, and invalidate leads to computeScroll.
	 */
	public void fling(int velocityX, int velocityY, boolean flinging) {
		if (getChildCount() == 0)
			return;
		if (flinging) {
			int width = getWidth() - getPaddingRight() - getPaddingLeft();
			int contentWidth = getChildAt(0).getWidth();
			int height = getHeight() - getPaddingBottom() - getPaddingTop();
			int contentHeight = getChildAt(0).getHeight();
			this.scroller.fling(getScrollX(), getScrollY(), velocityX / 3,
					velocityY / 3, 0, Math.max(0, contentWidth - width), 0,
					Math.max(0, contentHeight - height));
		}
		if (this.scrollListener != null)
			this.scrollListener.onFling(this, flinging);
		invalidate();
	}

	@Override
	protected float getBottomFadingEdgeStrength() {
		float strength;
		if (getChildCount() == 0) {
			strength = 0.0F;
		} else {
			int fadingLength = getVerticalFadingEdgeLength();
			int bottom = getHeight() - getPaddingBottom();
			int span = getChildAt(0).getBottom() - getScrollY() - bottom;
			// Fraction of the fade length still hidden below. With a fade of 20 and 10 pixels
			// hidden this is 0.5, and 20 or more gives 1.
			strength = span < fadingLength ? (float) span / fadingLength : 1.0F;
		}
		return strength;
	}

	/**
	 * Centre of this view's frame taken from its layout params, left margin plus half the width,
	 * not from its laid-out position; (0, 0) when there are no params.
	 */
	public Point getCenter() {
		int x = 0;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		int y;
		if (layoutParams != null) {
			x = layoutParams.leftMargin + layoutParams.width / 2;
			int topMargin = layoutParams.topMargin;
			y = layoutParams.height / 2 + topMargin;
		} else {
			y = 0;
		}
		return new Point(x, y);
	}

	public int getContentOffsetX() {
		return getScrollX();
	}

	public int getContentOffsetY() {
		return getScrollY();
	}

	/**
	 * Size last set by setContentSize, read from the inner frame's params at origin 0,0; an empty
	 * rect when there is no inner frame or no params.
	 */
	public Rect getContentSize() {
		FrameLayout.LayoutParams layoutParams;
		int width;
		int height;
		if (this.contentLayout != null
				&& (layoutParams = (FrameLayout.LayoutParams) this.contentLayout
						.getLayoutParams()) != null) {
			width = layoutParams.width;
			height = layoutParams.height;
		} else {
			height = 0;
			width = 0;
		}
		return new Rect(0, 0, width, height);
	}

	/**
	 * Built from the layout params' left and top margins and their width and height; a zero rect
	 * without params. The params must be FrameLayout.LayoutParams or the cast throws.
	 */
	public Rect getFrame() {
		int width = 0;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		int leftMargin;
		int topMargin;
		int height;
		if (layoutParams != null) {
			leftMargin = layoutParams.leftMargin;
			topMargin = layoutParams.topMargin;
			width = layoutParams.width;
			height = layoutParams.height;
		} else {
			height = 0;
			topMargin = 0;
			leftMargin = 0;
		}
		return new Rect(leftMargin, topMargin, width + leftMargin, height + topMargin);
	}

	public FrameLayout getLayout() {
		return this.contentLayout;
	}

	@Override
	protected float getLeftFadingEdgeStrength() {
		float strength;
		if (getChildCount() == 0) {
			strength = 0.0F;
		} else {
			int fadingLength = getHorizontalFadingEdgeLength();
			// Scrolled distance as a share of the fade length. scrollX 5 with a fade of 20 gives
			// 0.25.
			strength = getScrollX() < fadingLength ? (float) getScrollX()
					/ fadingLength : 1.0F;
		}
		return strength;
	}

	/**
	 * Returns the params' height, not a margin, or 0 without params.
	 */
	public int getMarginHeight() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		return layoutParams != null ? layoutParams.height : 0;
	}

	public int getMarginWidth() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		return layoutParams != null ? layoutParams.width : 0;
	}

	/**
	 * Without layout params it builds a square of the static layoutSize that is not attached to
	 * the view. With params, it sets their gravity. It returns the four margins, so after
	 * setFrame(Rect(10, 20, 110, 220)) this gives back the same rect.
	 */
	public Rect getRect() {
		int size = APKExpansionFilesDownloaderActivitya.layoutSize;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new FrameLayout.LayoutParams(size, size);
			layoutParams.setMargins(0, 0, layoutParams.width,
					layoutParams.height);
		}
		layoutParams.gravity = 3;
		return new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.rightMargin, layoutParams.bottomMargin);
	}

	@Override
	protected float getRightFadingEdgeStrength() {
		float strength;
		if (getChildCount() == 0) {
			strength = 0.0F;
		} else {
			int fadingLength = getHorizontalFadingEdgeLength();
			int right = getWidth() - getPaddingRight();
			int span = getChildAt(0).getRight() - getScrollX() - right;
			strength = span < fadingLength ? (float) span / fadingLength : 1.0F;
		}
		return strength;
	}

	@Override
	protected float getTopFadingEdgeStrength() {
		float strength;
		if (getChildCount() == 0) {
			strength = 0.0F;
		} else {
			int fadingLength = getVerticalFadingEdgeLength();
			strength = getScrollY() < fadingLength ? (float) getScrollY()
					/ fadingLength : 1.0F;
		}
		return strength;
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec,
			int parentHeightMeasureSpec) {
		// 1073741824 is MeasureSpec.EXACTLY; the child is always measured at exactly 0 by 0.
		child.measure(View.MeasureSpec.makeMeasureSpec(0, 1073741824),
				View.MeasureSpec.makeMeasureSpec(0, 1073741824));
	}

	/**
	 * FrameLayout.onMeasure measures children through this method, so each child is sized exactly
	 * to the sums of its margins, which is where setContentSize stores the content size.
	 */
	@Override
	protected void measureChildWithMargins(View child,
			int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) child
				.getLayoutParams();
		int widthSpec = View.MeasureSpec.makeMeasureSpec(
				marginParams.leftMargin + marginParams.rightMargin,
				1073741824);
		int topMargin = marginParams.topMargin;
		child.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(
				marginParams.bottomMargin + topMargin, 1073741824));
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Applied here because the parent exists only once attached, and setClipsToBounds also
		// sets the parent's clipping.
		setClipsToBounds(this.clipsToBounds);
	}

	/**
	 * Empty hooks that onTouchEvent calls at drag start, move, end and cancel; subclasses can
	 * override them.
	 */
	public void onDragCancel(MotionEvent event) {
	}

	public void onDragEnd(MotionEvent event) {
	}

	public void onDragMove(MotionEvent event) {
	}

	public void onDragStart(MotionEvent event) {
	}

	/**
	 * A move while dragging is intercepted at once so the drag keeps coming here. Otherwise down,
	 * up, cancel, move and pointer-up update the drag state, and the result is whether a drag is
	 * active.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = true;
		boolean whileScrolling = false;
		int action = event.getAction();
		if (action != 2 || !this.dragging) {
			switch (action & MotionEvent.ACTION_MASK) {
			case 0: {
				float x = event.getX();
				float y = event.getY();
				if (!isInsideContent((int) x, (int) y)) {
					this.dragging = false;
					break;
				}
				this.lastTouchX = x;
				this.lastTouchY = y;
				this.activePointerId = event.getPointerId(0);
				// whileScrolling is always false, so a down only counts as a drag when it catches
				// a running scroll.
				this.dragging = !this.scroller.isFinished() ? true : whileScrolling;
				break;
			}
			case 1:
			case 3:
				this.dragging = false;
				this.activePointerId = -1;
				break;
			case 2: {
				int pointerId = this.activePointerId;
				if (pointerId != -1) {
					int pointerIndex = event.findPointerIndex(pointerId);
					float x = event.getX(pointerIndex);
					float y = event.getY(pointerIndex);
					int deltaX = (int) Math.abs(x - this.lastTouchX);
					int deltaY = (int) Math.abs(y - this.lastTouchY);
					// With slop 8, a move of 5 and 12 pixels passes on the y axis and starts the
					// drag.
					if (deltaX <= this.touchSlop && deltaY <= this.touchSlop)
						break;
					this.dragging = true;
					this.lastTouchX = x;
					this.lastTouchY = y;
				}
				break;
			}
			case 6:
				handlePointerUp(event);
				break;
			default:
				break;
			}
			intercept = this.dragging;
		}
		return intercept;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		// The scrollTo override re-applies the offset so it is clamped to the sizes from this
		// layout pass.
		super.onLayout(changed, left, top, right, bottom);
		scrollTo(getScrollX(), getScrollY());
	}

	/**
	 * After the normal pass, the child is measured again. When the mode is EXACTLY, it uses the
	 * child's own measured size. When the mode is Integer.MIN_VALUE, which is AT_MOST, and the
	 * child fits, it uses this view's measured size plus padding. Any other mode passes the
	 * parent's spec through.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() != 0) {
			int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
			int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
			View child = getChildAt(0);
			if (widthMode == 1073741824) {
				widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
						child.getMeasuredWidth(), 1073741824);
			} else if (widthMode == Integer.MIN_VALUE) {
				int measuredWidth = getMeasuredWidth();
				if (child.getMeasuredWidth() <= measuredWidth)
					widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
							measuredWidth + getPaddingLeft() + getPaddingRight(),
							1073741824);
			}
			if (heightMode == 1073741824) {
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
						child.getMeasuredHeight(), 1073741824);
			} else if (heightMode == Integer.MIN_VALUE) {
				int measuredHeight = getMeasuredHeight();
				if (child.getMeasuredHeight() <= measuredHeight)
					heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
							measuredHeight + getPaddingTop() + getPaddingBottom(),
							1073741824);
			}
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * onScrollUpdate is sent once until computeScroll clears the flag, while onScrollStart is sent
	 * on every offset change.
	 */
	@Override
	public void onScrollChanged(int left, int top, int oldLeft,
			int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		if (!this.scrollNotified) {
			if (this.scrollListener != null)
				this.scrollListener.onScrollUpdate(this);
			this.scrollNotified = true;
		}
		if (this.scrollListener != null)
			this.scrollListener.onScrollStart(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// A down event touching a screen edge is ignored and returns false.
		if ((event.getAction() != 0)
				|| (event.getEdgeFlags() == 0)) {
			if (this.velocityTracker == null)
				this.velocityTracker = VelocityTracker.obtain();
			this.velocityTracker.addMovement(event);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case 0:
				// A down outside the content, or with touch disabled, returns false, so the rest
				// of that gesture is not delivered here.
				if (this.touchEnabled) {
					float x = event.getX();
					float y = event.getY();
					if (this.dragging = isInsideContent((int) x, (int) y)) {
						if (!this.scroller.isFinished())
							this.scroller.abortAnimation();
						this.lastTouchX = x;
						this.lastTouchY = y;
						this.activePointerId = event.getPointerId(0);
						onDragStart(event);
						break;
					}
				}
				return handled;
			case 1:
				if (this.dragging) {
					VelocityTracker tracker = this.velocityTracker;
					// The velocity is measured in pixels per 500 ms and capped at the maximum
					// fling velocity.
					tracker.computeCurrentVelocity(500, this.maxFlingVelocity);
					int velocityX = (int) tracker
							.getXVelocity(this.activePointerId);
					int velocityY = (int) tracker
							.getYVelocity(this.activePointerId);
					// Negated because content moves opposite to the finger. Components of 300 and
					// 400 give 500, which is then compared with the minimum.
					fling(-velocityX, -velocityY,
							FloatMath.sqrt((velocityX * velocityX)
									+ (velocityY * velocityY)) > this.minFlingVelocity);
					this.activePointerId = -1;
					this.dragging = false;
					if (this.velocityTracker != null) {
						this.velocityTracker.recycle();
						this.velocityTracker = null;
					}
					onDragEnd(event);
				}
				break;
			case 2:
				if (this.dragging) {
					int pointerIndex = event.findPointerIndex(this.activePointerId);
					float x = event.getX(pointerIndex);
					float y = event.getY(pointerIndex);
					// Finger motion is amplified: a 10 pixel move left scrolls 13 pixels right
					// through scrollBy and the clamping scrollTo.
					int deltaX = (int) ((this.lastTouchX - x) * 1.3F);
					int deltaY = (int) ((this.lastTouchY - y) * 1.3F);
					this.lastTouchX = x;
					this.lastTouchY = y;
					onDragMove(event);
					scrollBy(deltaX, deltaY);
				}
				break;
			case 3:
				if ((this.dragging) && (getChildCount() != 0)) {
					this.activePointerId = -1;
					this.dragging = false;
					if (this.velocityTracker != null) {
						this.velocityTracker.recycle();
						this.velocityTracker = null;
					}
					onDragCancel(event);
				}
				break;
			case 6:
				handlePointerUp(event);
				break;
			default:
				break;
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * The remove overrides act only on the inner frame's children, never on the frame itself, and
	 * do nothing after reset.
	 */
	@Override
	public void removeAllViews() {
		if (this.contentLayout != null)
			this.contentLayout.removeAllViews();
	}

	@Override
	public void removeView(View view) {
		if (this.contentLayout != null)
			this.contentLayout.removeView(view);
	}

	@Override
	public void removeViewAt(int index) {
		if (this.contentLayout != null)
			this.contentLayout.removeViewAt(index);
	}

	@Override
	public void removeViewInLayout(View view) {
		if (this.contentLayout != null)
			this.contentLayout.removeViewInLayout(view);
	}

	@Override
	public void removeViews(int start, int count) {
		if (this.contentLayout != null)
			this.contentLayout.removeViews(start, count);
	}

	@Override
	public void removeViewsInLayout(int start, int count) {
		if (this.contentLayout != null)
			this.contentLayout.removeViewsInLayout(start, count);
	}

	/**
	 * Clamps both axes with clampScroll and skips the call when nothing changes, so
	 * onScrollChanged fires only on real moves; does nothing without a child. scrollBy also ends
	 * up here.
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			int clampedX = clampScroll(x, getWidth() - getPaddingRight()
					- getPaddingLeft(), child.getWidth());
			int clampedY = clampScroll(y, getHeight() - getPaddingBottom()
					- getPaddingTop(), child.getHeight());
			if (clampedX != getScrollX() || clampedY != getScrollY())
				super.scrollTo(clampedX, clampedY);
		}
	}

	/**
	 * Takes an absolute target offset and turns it into a delta for smoothScrollBy.
	 */
	public final void scrollRelative(int x, int y) {
		smoothScrollBy(x - getScrollX(), y - getScrollY());
	}

	public void scrollToPoint(Point point, boolean animated) {
		if (point != null) {
			if (animated)
				scrollRelative(point.x, point.y);
			else
				scrollTo(point.x, point.y);
		}
	}

	public void setClipsToBounds(boolean clips) {
		if (this.clipState != clips) {
			// The parent must be a ViewGroup or the cast throws.
			ViewGroup parent = (ViewGroup) getParent();
			if (parent != null)
				parent.setClipChildren(clips);
			setClipChildren(clips);
			this.clipState = clips;
		}
	}

	/**
	 * Size comes from the rect's width and height, while the margins hold all four edges as
	 * coordinates, which getRect reads back.
	 */
	public void setFrame(Rect rect) {
		if (rect == null)
			return;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				rect.width(), rect.height());
		layoutParams.setMargins(rect.left, rect.top,
				rect.right, rect.bottom);
		layoutParams.gravity = 3;
		setLayoutParams(layoutParams);
	}

	public void setSmoothScrollingEnabled(boolean enabled) {
		this.smoothScrollingEnabled = enabled;
	}

	public final void smoothScrollBy(int dx, int dy) {
		if (getChildCount() != 0) {
			// If more than 250 ms have passed since the last call, it animates for 250 ms toward a
			// clamped target. With viewport 300, content 500, scrollX 150 and dx 100, the target
			// is min(250, 200) = 200, so deltaX is 50. Otherwise it stops any animation and jumps.
			if (AnimationUtils.currentAnimationTimeMillis() - this.lastScrollTime > 250L) {
				int width = getWidth() - getPaddingRight() - getPaddingLeft();
				int maxX = Math.max(0, getChildAt(0).getWidth() - width);
				int scrollX = getScrollX();
				int deltaX = Math.max(0, Math.min(scrollX + dx, maxX)) - scrollX;
				int height = getHeight() - getPaddingBottom() - getPaddingTop();
				int maxY = Math.max(0, getChildAt(0).getHeight() - height);
				int scrollY = getScrollY();
				int deltaY = Math.max(0, Math.min(scrollY + dy, maxY)) - scrollY;
				this.scroller.startScroll(scrollX, scrollY, deltaX, deltaY, 250);
				invalidate();
			} else {
				if (!this.scroller.isFinished())
					this.scroller.abortAnimation();
				scrollBy(dx, dy);
			}
			// Updated on both paths, so calls that keep coming faster than 250 ms keep jumping.
			this.lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
		}
	}
}
