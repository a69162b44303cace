/*
 * Scales a GL view up to 1.3x while a touch is on it and back to 1x when the touch leaves or ends,
 * then turns the final lift into a callback. In onTouchEvent, down and move events trigger the
 * press or release animation. The pressed flag makes each of those run only once per change of
 * state. On lift, a touch inside the view calls onFinished, and a touch outside calls onTap with
 * the stored command. Subclasses supply the view and the callbacks.
 */
package com.valvirio.battle.effect;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.valvirio.animation.RepeatTimer;
import com.valvirio.battle.view.EffectEndListener;
import com.valvirio.effect.overlay.CompletionListener;

import jp.co.bellatix.gl.GLAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;

/*
 * タッチで拡大縮小するボタン
 */
public abstract class ScalingTouchButton extends GLTexture {
	public CompletionListener target = null;
	protected EffectEndListener battleUnit = null;
	/**
	 * Set by subclasses; while it is null, or while its index is not 0, no touch counts as inside.
	 */
	protected GLTexture view;
	protected float scale = 1f;
	private boolean pressed = false;
	protected RepeatTimer command = null;

	public ScalingTouchButton(final Rect rectpos, final RepeatTimer command,
			EffectEndListener listener) {
		super(rectpos);
		this.pressed = false;
		this.command = command;
		this.battleUnit = listener;
	}

	private boolean isTouchInside(float x, float y) {
		if (null == this.view || 0 != this.view.getIndex()) {
			return false;
		}
		return this.view.getBoundsRect().contains((int) Math.ceil(x),
				(int) Math.ceil(y));
	}

	/*
	 * ボタン押下アニメーション再生
	 */
	private void playPressAnimation() {

		// The pressed flag stops repeated move events from restarting the animation.
		if (this.pressed == false) {
			// 頂点の位置を変更する
			GLAnimation animation = this.view.getAnimation();

			PointF pivot;
			// The values from the current animation's getPivot become the starting scale; with no
			// current animation, the press starts from 1.0.
			if (null != animation) {
				pivot = animation.getPivot();
			} else {
				pivot = new PointF(1.0f, 1.0f);
			}

			GLScaleAnimation anim = new GLScaleAnimation(pivot.x, 1.3f,
					pivot.y, 1.3f, this.view.getBoundsRect().width() / 2,
					this.view.getBoundsRect().height() / 2);
			anim.setDuration(100);
			anim.setFillAfter(true);
			this.view.startAnimation(anim);
			this.pressed = true;
		}
	}

	/*
	 * ボタンリリースアニメーション再生
	 */
	private void playReleaseAnimation() {

		// A release runs only after a press, and pressed is set only after isTouchInside has found
		// a non-null view.
		if (this.pressed == true) {
			// 頂点の位置を変更する
			GLAnimation animation = this.view.getAnimation();

			PointF pivot;

			if (null != animation) {
				pivot = animation.getPivot();
			} else {
				// With no current animation, the release assumes the button is at its enlarged 1.3
				// scale.
				pivot = new PointF(1.3f, 1.3f);
			}

			GLScaleAnimation anim = new GLScaleAnimation(pivot.x, 1.0f,
					pivot.y, 1.0f, this.view.getBoundsRect().width() / 2,
					this.view.getBoundsRect().height() / 2);
			anim.setDuration(100);
			anim.setFillAfter(true);

			this.view.startAnimation(anim);
			this.pressed = false;
		}
	}

	public abstract void onHold(RepeatTimer command);

	/**
	 * 操作の完了時に実行
	 */
	public abstract void onFinished();

	/**
	 * ボタンがタップされた時に実行
	 */
	public abstract void onTap(RepeatTimer command);

	public void onTouchEvent(MotionEvent event) {
		// ACTION_MASK removes the pointer index bits, so multi-touch variants match the plain
		// actions.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			if (this.isTouchInside(event.getX(), event.getY())) {
				this.playPressAnimation();
			}
			break;
		}
		// Inside the bounds during a drag the button stays enlarged; outside it returns to normal
		// size.
		case MotionEvent.ACTION_MOVE: {
			if (this.isTouchInside(event.getX(), event.getY())) {
				this.playPressAnimation();
			} else {
				this.playReleaseAnimation();
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			// The shrink starts before either callback runs.
			this.playReleaseAnimation();
			// Lifting on the shown next button finishes the screen; lifting elsewhere is a tap
			// (skip) when a command exists.
			if (!this.isTouchInside(event.getX(), event.getY())) {
				if (command != null) {
					onTap(command);
				}
			} else {
				onFinished();
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			this.playReleaseAnimation();
			break;
		}
		}
	}

}
