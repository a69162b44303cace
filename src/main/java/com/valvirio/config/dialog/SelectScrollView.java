/*
 * Serves as the scroll area of SelectListView: a ScrollView whose only direct child is one
 * FrameLayout content container, with every add and remove call routed into that container. The
 * public selected flag picks one of two scroll modes. When it is false, the content is shifted up
 * and the scroll held at 0; when it is true, the real scroll position moves. Offsets asked for
 * before the content has a height are stored and replayed from onLayout. A release that ends no
 * drag goes to listener.onPositionChanged in content coordinates, and computeScroll reports
 * open-mode scroll changes through listener.onScrollViewAttached.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.bellatix.view.GlUtils;

class SelectScrollView extends ScrollView {
	final SelectListView owner;
	private ViewGroup content;
	public ScrollViewCallback listener;
	public boolean selected = false;
	private float touchDownY;
	/**
	 * Read from ViewConfiguration's scaled minimum fling velocity and compared in onTouchEvent
	 * directly with vertical finger travel in pixels.
	 */
	private int flingVelocity;
	private boolean dragging;
	/**
	 * Last y stored by scrollToOffset before attach or in the closed mode; onLayout reapplies it
	 * on every layout pass, and nothing here clears it.
	 */
	private Point pendingOffset = null;
	/**
	 * Scroll y at the last computeScroll report, so listeners are told only on change.
	 */
	private int lastScrollY;

	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}

	public SelectScrollView(SelectListView _owner, Context context) {
		super(context);
		this.owner = _owner;
		this.setFocusable(true);
		this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		this.setWillNotDraw(false);
		this.flingVelocity = ViewConfiguration.get(getContext())
				.getScaledMinimumFlingVelocity();
		this.dragging = false;
		this.selected = false;
		this.content = new FrameLayout(context);
		this.content.setBackgroundColor(Color.TRANSPARENT);
		// スクロール位置
		this.lastScrollY = 0;
		// クリッピングを行う
		this.content.setClipChildren(true);
		this.setClipChildren(true);
		// Calls super directly so content becomes the only direct child; every later add goes
		// through the overrides into content.
		super.addView(this.content);
	}

	/**
	 * After this, content is null: the remove overrides do nothing, and adds are ignored while the
	 * old content is still the attached child.
	 */
	public void release() {
		this.listener = null;
		this.content = null;
	}

	/**
	 * The width comes from this view's own params, so those must be set first, or it is 0. The
	 * margins repeat width and height because measureChildWithMargins measures a child at left
	 * plus right by top plus bottom margin: 300 by 450 yields exactly 300x450.
	 */
	public void setContentHeight(float height) {
		final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
		final int width = layoutParams != null ? layoutParams.width : 0;
		final FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(width,(int)height);
		contentLayoutParams.setMargins(0, 0, width, (int)height);
		contentLayoutParams.gravity = Gravity.LEFT;
		this.content.setLayoutParams(contentLayoutParams);
	}

	// 指定位置にスクロール
	public void scrollToOffset(int y) {
		GlUtils.logTrace(this.getClass().getSimpleName());
		// 選択状態に応じたスクロール位置を保存
		if (this.content == null || this.content.getHeight() == 0) {
			GlUtils.logWarn("Attatch前");

			// アタッチ前は位置を保留
			pendingOffset = new Point(0, y);
		} else if (!this.selected) {
			GlUtils.logWarn("isSelect = false, " + y);
			// 選択中はコンテンツをスクロールさせる
			this.content.offsetTopAndBottom(-y);
			pendingOffset = new Point(0, y);
			this.scrollTo(0, 0);
		} else {
			GlUtils.logWarn("else = " + "getTop = " + content.getTop());

			// 選択がない場合は全体をスクロールさせる
			this.content
					.offsetTopAndBottom(-this.content.getTop());
			this.scrollTo(0, y);
		}
	}

	public void onPress(final MotionEvent ev) {
		// 何もしない
	}

	public void setInteractive(boolean flag) {
		this.setEnabled(flag);
	}

	// ----------------------------
	// ビュー操作・追加
	// ----------------------------
	@Override
	public void addView(final View child) {
		// Any view other than content goes into content; content itself, or anything once content
		// is null, is added directly only while this view has no child.
		if (this.content != null && child != this.content) {
			this.content.addView(child);
		} else if (this.getChildCount() == 0) {
			super.addView(child);
		}
	}

	@Override
	public void addView(final View child, int gravity) {
		if (this.content != null && child != this.content) {
			this.content.addView(child, gravity);
		} else if (this.getChildCount() == 0) {
			super.addView(child, gravity);
		}
	}

	@Override
	public void addView(final View child, int index, final ViewGroup.LayoutParams params) {
		if (this.content != null && child != this.content) {
			this.content.addView(child, index, params);
		} else if (this.getChildCount() == 0) {
			super.addView(child, index, params);
		}
	}

	@Override
	public void addView(final View child, final ViewGroup.LayoutParams params) {
		if (this.content != null && child != this.content) {
			this.content.addView(child, params);
		} else if (this.getChildCount() == 0) {
			super.addView(child, params);
		}
	}

	/**
	 * The closed mode returns content's top, which is negative after a shift (scrollToOffset(180)
	 * from top 0 gives -180); the open mode returns the scroll y, which is positive.
	 */
	public int getCurrentOffset() {
		return !this.selected ? this.content.getTop() : this.getScrollY();
	}

	/**
	 * The touch is relative to this view, so adding the scroll position gives content coordinates;
	 * in the closed mode the scroll stays 0 and the point is unchanged.
	 */
	public void notifyTouch(MotionEvent event) {
		// スクロールに合わせた位置をもとめる
		final PointF point = new PointF(getScrollX() + event.getX(), getScrollY() + event.getY()
				);
		// 座標を通知
		if (listener != null) {
			listener.onPositionChanged(point);
		}
	}

	/**
	 * Reads the height set by setContentHeight from params rather than the measured size, so it
	 * holds before layout; 0 without content or params.
	 */
	public int getContentHeight() {
		if (this.content != null) {
			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content
					.getLayoutParams();
			if (params != null) {
				return params.height;
			}
		}
		return 0;
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		// デフォルト処理
		return Math.max(0, super.computeHorizontalScrollOffset());
	}

	@Override
	protected int computeHorizontalScrollRange() {
		// The range is the right edge of the content, or the inner width when there is no child.
		final int childCount = this.getChildCount();
		final int contentWidth = this.getWidth() - this.getPaddingLeft()
				- this.getPaddingRight();
		if (childCount != 0) {
			return this.getChildAt(0).getRight();
		}
		return contentWidth;
	}

	/**
	 * Reports only in the open mode and only when scroll y differs from the last report, so the
	 * owner refreshes its arrows once per moved frame of a drag or fling.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		// スクロール位置が変わったら通知
		if (this.selected && this.lastScrollY != this.getScrollY()) {
			this.lastScrollY = this.getScrollY();
			// アップデート
			if (listener != null) {
				listener.onScrollViewAttached(this);
			}
		}
	}

	@Override
	protected int computeVerticalScrollOffset() {
		// デフォルト処理
		return Math.max(0, super.computeVerticalScrollOffset());
	}

	@Override
	protected int computeVerticalScrollRange() {
		// The range is the bottom of the content, that is its height, or the inner height when
		// there is no child.
		final int childCount = this.getChildCount();
		final int contentHeight = this.getHeight() - this.getPaddingBottom()
				- this.getPaddingTop();
		if (childCount != 0) {
			return this.getChildAt(0).getBottom();
		}
		return contentHeight;
	}

	/**
	 * layoutItems sets these params to the scroll height; 0 without params.
	 */
	public int getFrameHeight() {
		final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
		return layoutParams != null ? layoutParams.height : 0;
	}

	@Override
	protected void measureChild(final View child, final int parentWidthMeasureSpec,
			final int parentHeightMeasureSpec) {
		// Any child measured through this path gets exactly 0x0, whatever the parent specs say.
		final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.EXACTLY);
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.EXACTLY);
		// 子ビューのサイズを計測
		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	/**
	 * Sizes the child from its margins alone, width as left plus right and height as top plus
	 * bottom; a child without MarginLayoutParams fails the cast.
	 */
	@Override
	protected void measureChildWithMargins(final View child,
			final int parentWidthMeasureSpec,
			final int widthUsed,
			final int parentHeightMeasureSpec,
			final int heightUsed) {
		// 子の有効サイズを指定した上で測定
		final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child
				.getLayoutParams();
		// マージンの合計をサイズとして指定
		final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
				lp.leftMargin + lp.rightMargin,
				MeasureSpec.EXACTLY);
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				lp.bottomMargin
						+ lp.topMargin,
				MeasureSpec.EXACTLY);
		// 測定
		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Super lays the content out first, resetting its top, then the stored offset is reapplied
		// so a closed-mode shift survives each layout pass.
		super.onLayout(changed, l, t, r, b);
		// 保留中のスクロール位置を適用
		if (pendingOffset != null) {
			this.scrollToOffset(pendingOffset.y);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// デフォルト処理
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (this.getChildCount() == 0) {
			return;
		}
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// 子を検査
		final View child = this.getChildAt(0);
		// Width: EXACTLY takes the child's measured width, while AT_MOST fills the inner width
		// when the child is narrower. Height: any mode but EXACTLY takes the child's measured
		// height, while EXACTLY takes this view's height plus top minus bottom padding when the
		// child is at least that tall.
		int width = widthMeasureSpec;
		int height = heightMeasureSpec;
		if (widthMode == MeasureSpec.EXACTLY) {
			// 親が固定幅の場合は子の幅に合わせる
			width = MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(),
					MeasureSpec.EXACTLY);
		} else if (widthMode == MeasureSpec.AT_MOST) {
			// 親の幅が大きければ親を埋める
			int selfWidth = this.getMeasuredWidth();
			if (child.getMeasuredWidth() < selfWidth) {
				width = MeasureSpec.makeMeasureSpec(selfWidth
						- this.getPaddingLeft() - this.getPaddingRight(),
						MeasureSpec.EXACTLY);
			}
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			// 固定でない場合は子の高さに合わせる
			height = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(),
					MeasureSpec.EXACTLY);
		} else if (heightMode != MeasureSpec.AT_MOST) {
			// 子の高さが親以上の場合は親の高さに合わせる
			int selfHeight = this.getMeasuredHeight();
			if (child.getMeasuredHeight() >= selfHeight) {
				height = MeasureSpec.makeMeasureSpec(selfHeight
						+ this.getPaddingTop() - this.getPaddingBottom(),
						MeasureSpec.EXACTLY);
			}
		}
		child.measure(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down resets dragging and records y; in the open mode a move of at least flingVelocity
		// pixels from there marks a drag. Events reach ScrollView's own handling only in the
		// closed mode; in the open mode they are consumed here.
		boolean result = true;
		// タッチ時のアクションに応じた動作を
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// ダウン時はドラッグ状態をリセット
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			this.dragging = false;
			this.touchDownY = event.getY();
			// 押し込み時
			this.onPress(event);
			break;
		// ドラッグ中
		case MotionEvent.ACTION_MOVE:
			// 選択状態の場合は、ドラッグ開始を調べる
			if (this.selected && !this.dragging
					&& (Math.abs(touchDownY - event.getY()) >= this.flingVelocity)) {
				this.dragging = true;
			}
			break;
		// Only a release that ends no drag reports its position to the listener.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (!this.dragging) {
				// 選択位置を通知
				this.notifyTouch(event);
				// Returns before the super call, so ScrollView does not see this release.
				return result;
			}
			break;
		default:
			break;
		}
		// 選択状態でない場合は、デフォルトのタッチ処理を行う
		if (!this.selected) {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	// ビューの削除はコンテントに対して行う
	@Override
	public void removeAllViews() {
		// Removal, like adding, acts on content's children, so content is never removed this way;
		// after release these calls do nothing.
		if (this.content != null) {
			this.content.removeAllViews();
		}
	}

	@Override
	public void removeView(View view) {
		if (this.content != null) {
			this.content.removeView(view);
		}
	}

	@Override
	public void removeViewAt(int index) {
		if (this.content != null) {
			this.content.removeViewAt(index);
		}
	}

	@Override
	public void removeViewInLayout(View view) {
		if (this.content != null) {
			this.content.removeViewInLayout(view);
		}
	}

	@Override
	public void removeViews(int start, int count) {
		if (this.content != null) {
			this.content.removeViews(start, count);
		}
	}

	@Override
	public void removeViewsInLayout(int start, int count) {
		if (this.content != null) {
			this.content.removeViewsInLayout(start, count);
		}
	}
}
