/*
 * Makes a TouchButton act as one member of a mutually exclusive group. Choosing it sets touchCount
 * to 0 on every other listed member, redraws them and notifies the delegate; select also plays a
 * sound and sets its own touchCount to 1. Outside tutorial mode, touch chooses it on a press when
 * state is 1 and on a release inside its visible bounds when state is 0. The selected flag records
 * whether touchCount was not yet 1 when the press began, which decides whether a cancelled or
 * outside release clears it.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;

public class SelectableGroupView extends TouchButton {
	public ArrayList groupViews;
	private boolean selected;

	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}

	public SelectableGroupView(Context context, Bitmap bitmap, Bitmap bitmap2) {
		super(context,bitmap,bitmap2);
	}

	/**
	 * The flag only suppresses the sound: touch paths pass true, select passes false. The loop's
	 * end and the null-list path run the same sound-then-delegate tail, and every member is cast
	 * to SelectableGroupView.
	 */
	private void selectGroupMember(final boolean fragment) {
		if (this.groupViews != null) {
			Iterator iterator = this.groupViews.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					if (!fragment) {
						SoundManager.getInstance().playSe("SE1");
					}

					if (this.delegate != null) {
						this.delegate.onTouched(this);
					}
					return;
				}
				SelectableGroupView groupView = (SelectableGroupView) iterator.next();
				if (this != groupView) {
					groupView.touchCount = 0;
					groupView.invalidate();
				}
			}
		}

		if (!fragment) {
			SoundManager.getInstance().playSe("SE1");
		}

		if (this.delegate != null) {
			this.delegate.onTouched(this);
		}
	}

	public void select() {
		selectGroupMember(false);
		// touchCount is set after the delegate call, so the delegate still sees this button's
		// earlier value.
		touchCount = 1;
		invalidate();
	}

	@Override
	public void onTouchDown(MotionEvent event) {
		if (isInputBlocked())
			return;

		// beginPress runs even when the sticky and holdPending check then ignores the press.
		beginPress();
		if ((this.sticky) || (!this.holdPending)) {
			if (this.touchCount != 1)
				this.selected = true;
			else
				this.selected = false;

			this.touchCount = 1;
			if ((this.delegate != null) && (this.state == 1) && (!ScriptEventView.obtain().tutorialFlag)) {
				selectGroupMember(true);
			}

			invalidate();
		}
	}

	@Override
	public void recycle() {
		if (this.groupViews != null) {
			this.groupViews.clear();
		}

		this.groupViews = null;
		super.recycle();
	}

	@Override
	public void onTouchUp(MotionEvent event) {
		endPress();
		// endPress runs before the block check so a blocked release still ends the press.
		if ((isInputBlocked()) || ((!this.sticky) && (this.holdPending))) {
			return;
		}

		invalidate();
		Rect rect = new Rect();
		getGlobalVisibleRect(rect);
		if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
			// Inside the bounds but with no delegate or a state other than 0, the release returns
			// with touchCount left at 1.
			if (this.delegate == null || this.state != 0) {
				return;
			}
			if (!ScriptEventView.obtain().tutorialFlag) {
				if (TouchButton.getCurrentKey() != null) {
					// When the current key matches this button's tutorialKey, the script event is
					// reset before the group updates.
					if (TouchButton.getCurrentKey().equals(this.tutorialKey)) {
						ScriptEventView.obtain().resetEvent();
					}
				}
				selectGroupMember(true);
			} else {
				if (!this.selected) {
					return;
				}
				this.touchCount = 0;
			}
		} else {
			if (!this.selected) {
				return;
			}
			this.touchCount = 0;
		}
	}

	@Override
	public void onTouchCancel(MotionEvent event) {
		endPress();
		// A cancel drops the pressed look only when selected is set, that is when the button was
		// not chosen before this press.
		if (this.selected) {
			this.touchCount = 0;
		}
		invalidate();
	}

	@Override
	public boolean isSelected() {
		return this.selected;
	}

	public void animateScaleUp() {
		long currentTime = AnimationUtils.currentAnimationTimeMillis();

		// Grows to 1.2x about the center over 200 ms; fillAfter keeps the end scale, and
		// animateScaleDown reverses it.
		ScaleAnimation scale = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);

		scale.setFillAfter(true);
		scale.setDuration(200);
		scale.setStartTime(currentTime);
		startAnimation(scale);
	}

	public void animateScaleDown() {
		long currentTime = AnimationUtils.currentAnimationTimeMillis();

		ScaleAnimation scale = new ScaleAnimation(1.2F, 1.0F, 1.2F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);

		scale.setFillAfter(true);
		scale.setDuration(200);
		scale.setStartTime(currentTime);
		startAnimation(scale);
	}

	/**
	 * Appends to this view's own list instead of replacing it and skips nulls; passing the same
	 * list twice adds duplicates, which only repeat the resets.
	 */
	public void setGroupViews(ArrayList list) {
		if (list == null) {
			return;
		}

		if (this.groupViews == null) {
			this.groupViews = new ArrayList();
		}

		for (int i = 0; i < list.size(); i++) {
			SelectableGroupView groupView = (SelectableGroupView) list.get(i);
			if (groupView != null) {
				this.groupViews.add(groupView);
			}
		}
	}
}
