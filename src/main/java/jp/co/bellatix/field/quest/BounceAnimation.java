/*
 * Drives a marker's bounce as a GLAnimation that holds one inner TranslateSprite at a time and
 * forwards scale, pivot, offset, update and transform calls to it. It registers itself as listener
 * on each inner sprite. When a sprite ends, it may build the next one, alternating between a
 * short, randomly delayed bounce and a one second still leg. The reversed flag records which leg
 * comes next.
 */
package jp.co.bellatix.field.quest;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderSupport;

import java.util.ArrayList;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.AnimationListener;
import jp.co.bellatix.gl.GLAnimation;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.IntSize;
import jp.co.bellatix.gl.TranslateSprite;

public class BounceAnimation extends GLAnimation implements AnimationListener {

	/**
	 * True once a bounce leg has been built, so the next call builds the still leg.
	 */
	private boolean reversed;
	private GLAnimation animation;
	private Rect bounds;
	private int bounceCount;

	BounceAnimation(Rect bounds) {
		reversed = false;
		animation = null;
		bounceCount = 0;

		this.bounds = bounds;
		getNormalizedRepeat();
	}

	// alternates between a delayed bounce and a one second rest
	private void getNormalizedRepeat() {
		if (!reversed) {
			// The delay is the remainder of RootViewController.randomInt() by 1000, plus one, so
			// markers built together do not bounce in step.
			float time = RootViewController.randomInt() % 1000 + 1.0f;

			TranslateSprite translater = new TranslateSprite(0.0f, 0.0f, 0.0f,
					0 + bounds.height() / 5);
			translater.setRepeatMode(2);
			translater.setRepeatCount(1.0f);
			translater.setDuration(200L);
			translater.setInterpolator(new DecelerateInterpolator());
			// The start offset is the random delay plus the current wall-clock time in
			// milliseconds.
			translater.setStartOffset((long) time + System.currentTimeMillis());
			translater.setListener(this);
			animation = translater;
		} else {
			TranslateSprite translater2 = new TranslateSprite(0.0f, 0.0f, 0.0f,
					0.0f);
			translater2.setDuration(1000L);
			translater2.setInterpolator(new DecelerateInterpolator());
			translater2.setStartOffset(0L);
			translater2.setListener(this);
			animation = translater2;
		}
		// Flipped after either branch, so successive calls alternate legs.
		reversed = !reversed;
	}

	@Override
	public float getScale() {
		return animation != null ? animation.getScale() : -1.0f;
	}

	@Override
	public PointF getPivot() {
		if (animation != null) {
			return animation.getPivot();
		}
		return null;
	}

	@Override
	public PointF getOffset(GLView view) {
		if (animation != null) {
			return animation.getOffset(view);
		}
		return null;
	}

	@Override
	public void update(long t) {
		if (animation != null) {
			animation.update(t);
		}
	}

	@Override
	public void applyTransform(IntSize size, ArrayList array, int pos) {
		if (animation != null) {
			animation.applyTransform(size, array, pos);
		}
	}

	@Override
	public void onAnimationStart(GLAnimation anim) {
	}

	@Override
	public void onAnimationEnd(GLAnimation anim) {
		// A new leg is built only when bounceCount has reached the shared repeatLimit; otherwise
		// the finished sprite stays in place.
		if (bounceCount >= APKExpansionFilesDownloaderSupport.repeatLimit) {
			getNormalizedRepeat();
		}
		bounceCount = 0 - bounceCount;
	}

	@Override
	public void onAnimationRepeat(GLAnimation anim) {
	}
}
