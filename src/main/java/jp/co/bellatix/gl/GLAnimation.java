/*
 * Drives a time-based animation from the wall clock: update waits out the start offset after
 * setStartTime, then measures each pass, counts repeats, flips direction in REVERSE mode and
 * finally ends, notifying the listener at start, repeat and end. getInterpolatedValue turns
 * elapsed time into a clamped, interpolated 0..1 fraction, which subclasses turn into alpha,
 * offsets or frame matrices through getScale, getOffset and applyTransform.
 */
package jp.co.bellatix.gl;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import jp.co.bellatix.view.GlUtils;

public class GLAnimation {

	private long durationMillis = 1000;
	private long startOffsetMillis = 0;
	/**
	 * A float, so a value between 0 and 1 can end a pass early; Animation.INFINITE repeats
	 * forever, and larger counts drop by one per finished pass.
	 */
	private float repeatCount = 0;
	private int repeatMode = Animation.RESTART;
	private boolean autoReverse = false;
	private long startTimeMillis = 0;
	/**
	 * Time since the current pass began; during a reversed pass it is negative, rising from minus
	 * the duration toward zero.
	 */
	private long elapsedMillis = 0;
	/**
	 * 0 waiting for the start offset, 1 running, 2 ended holding the last frame because fillAfter
	 * is set, 3 ended without it; GLView drops an animation in state 3.
	 */
	private int state = 0;
	protected float scale = 1.0f;
	protected boolean started = false;
	Interpolator interpolator;
	 AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = null;
	 AccelerateInterpolator accelerateInterpolator = null;
	 AnticipateInterpolator anticipateInterpolator = null;
	 AnticipateOvershootInterpolator anticipateOvershootInterpolator = null;
	 BounceInterpolator bounceInterpolator = null;
	 CycleInterpolator cycleInterpolator = null;
	 DecelerateInterpolator decelerateInterpolator = null;
	 LinearInterpolator linearInterpolator = null;
	 OvershootInterpolator overshootInterpolator = null;

	protected AnimationListener listener = null;
	private boolean fillAfter = false;
	protected AnimationType type;

	public GLAnimation() {
		super();
		setInterpolator(new LinearInterpolator());
		this.type = AnimationType.GLAnimation;
	}

	private final float interpolate(float normalTime) {
		float normal = 0;
		if (interpolator != null) {
			normal = interpolator.getInterpolation(normalTime);
		} else {
			GlUtils.throwRuntime("GLAnimation","unknown interpolator.");
		}
		return normal;
	}

	/**
	 * Takes the current clock time despite the parameter name; once that reaches start time plus
	 * offset it switches to running, rebases the start time to now so the offset is not counted as
	 * elapsed, and fires onAnimationStart. Returns true while still waiting.
	 */
	private final boolean checkTimeout(long delta) {
		final boolean firstAnimation = state == 0;
		if (firstAnimation) {
			if (delta >= (startTimeMillis + startOffsetMillis)) {
				state = 1;
				startTimeMillis = delta;
				if (listener != null) {
					listener.onAnimationStart(this);
				}
			}
		}
		return state == 0;
	}

	private final float getNormalizedRepeat() {
		// One pass as a share of the duration: a repeat count strictly between 0 and 1 is used as
		// is, while 0, whole counts and INFINITE all give 1.
		return repeatCount < 1 && repeatCount != 0 && repeatCount >= 0 ? repeatCount : 1;
	}

	private final void advanceRepeat() {
		// Counts down whole passes, so 2.5 becomes 1.5 then 0.5, and any remaining nonzero count
		// up to 1 drops straight to 0.
		if ((repeatCount > 1) == true) {
			repeatCount = repeatCount - 1;
		} else if (repeatCount <= 1 && repeatCount != 0) {
			repeatCount = 0;
		}
	}

	public float getScale() {
		return 1.0f;
	}

	public PointF getOffset(GLView view) {
		return new PointF(0.0f, 0.0f);
	}

	public void setRepeatCount(float repeatCount) {
		if (repeatCount != Animation.INFINITE && repeatCount < 0) {
			GlUtils.throwRuntime("GLAnimation","setRepeatCount error.");
		}
		this.repeatCount = repeatCount;
	}

	public void setRepeatMode(int repeatMode) {
		if (repeatMode != Animation.RESTART && repeatMode != Animation.REVERSE) {
			GlUtils.throwRuntime("GLAnimation","setRepeatMode error.");
		}
		this.repeatMode = repeatMode;
	}

	public void setDuration(long durationMillis) {
		if ((durationMillis >= 0) == false) {
			GlUtils.throwRuntime("GLAnimation","setDuration error.");
		}
		this.durationMillis = durationMillis;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void applyTransform(IntSize aCurrentVPSize, ArrayList<FloatBuffer> frameBuffers, int aCurrentFrameBufferIndex) {

	}

	public void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	public void setFillAfter(boolean fillAfter) {
		this.fillAfter = fillAfter;
	}

	protected float getInterpolatedValue() {
		// During a reversed pass elapsed runs from minus the duration up to 0, so its absolute
		// value gives a fraction falling from 1 to 0: with duration 1000, 250 ms into the reverse
		// pass elapsed is -750 and the fraction 0.75. A zero duration jumps straight to 1.
		float normalizedTime = elapsedMillis;
		if (autoReverse)
			normalizedTime = Math.abs(normalizedTime);
		normalizedTime = durationMillis > 0 ? normalizedTime / durationMillis : 1;
		return interpolate(Math.max(Math.min(normalizedTime, 1), 0));
	}

	public void setStartOffset(long startOffsetMillis) {
		if ((startOffsetMillis >= 0) == false) {
			GlUtils.throwRuntime("GLAnimation","setStartOffset error.");
		}
		this.startOffsetMillis = startOffsetMillis;
	}

	public PointF getPivot() {
		return new PointF(1, 1);
	}

	public void update(long delta) {
		final boolean done = state == 2 || state == 3;
		if (done) {
			// Once ended, the time is pinned to the last frame of the current direction, so the
			// final value keeps being returned.
			elapsedMillis = !autoReverse ? durationMillis : 0;
		} else {
			final long realTime = System.currentTimeMillis();
			if (checkTimeout(realTime)) {
				
			} else {
				elapsedMillis = realTime - startTimeMillis;
				// With r from getNormalizedRepeat, a reverse pass ends at minus (1 - r) durations,
				// which is 0 for a full pass or -500 for r 0.5 and duration 1000; a forward pass
				// ends at r durations.
				final long normalizedTime = (long) (durationMillis * -(1.0f - getNormalizedRepeat()));
				if ((!autoReverse || elapsedMillis >= normalizedTime)) {
					if (autoReverse || elapsedMillis >= (long) (durationMillis * getNormalizedRepeat())) {
						if ((repeatCount == Animation.INFINITE) == true) {
							if (listener != null) {
								listener.onAnimationRepeat(this);
							}
						} else if (repeatCount > 0) {
							advanceRepeat();
							if (listener != null) {
								listener.onAnimationRepeat(this);
							}
						} else {
							if (fillAfter == false) {
								state = 3;
							} else {
								state = 2;
							}
							if (listener != null) {
								listener.onAnimationEnd(this);
							}
						}
						// Only a still-running animation starts another pass: REVERSE mode flips
						// direction, and a reverse pass sets its start one duration ahead so
						// elapsed begins at minus the duration.
						if (state == 1) {
							if (repeatMode == Animation.REVERSE) {
								autoReverse = autoReverse == false;
							}
							if (autoReverse) {
								startTimeMillis = realTime + durationMillis;
							} else {
								startTimeMillis = realTime;
							}
						}
					}
				}
			}
		}
	}

	public void setStartTime(long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}

	// //////////////////////////
	// 実行中かがわかる
	public boolean isNotRunning() {
		return state != 1;
	}

	public boolean isRunningOrEnded() {
		return state != 2 && state != 3;
	}

	public boolean isNotCancelled() {
		return state != 3;
	}

	public boolean isScaled() {
		return started;
	}

	public boolean hasStarted() {
		return startTimeMillis > 0;
	}

	public int getChildCount() {
		// GLView allocates this many identity frame matrices for applyTransform to fill.
		return 1;
	}

	public boolean isActive() {
		return state == 1 || state == 2;
	}
}
