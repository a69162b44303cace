/*
 * Runs a freeze event over a hunt-shot button: the constructor builds a FrozenEffect, the button
 * and an ice layer, and may arm a start countdown. updateFrozenTimers counts that down, and once
 * the listener reports frozen it picks a rare or normal freeze and hands that to the effect and
 * the listener. When the effect finishes playing, FrozenPlayEndHandler starts the freeze timer,
 * sets the tap count and shows the layer. Each released touch in dispatchTouch chips the ice in
 * onFinished until it breaks, or the timer expires first. startAnimation must supply the listener
 * before either countdown ends, since both call it.
 */
package jp.co.bellatix.hunt;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.HashMap;
import java.util.Timer;

import jp.co.bellatix.gl.AbstractGLShader;
import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.TextureShader;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.effect.FinishCallback;
import jp.co.bellatix.effect.FrozenEffect;
import jp.co.bellatix.view.GlUtils;

final class FrozenHuntEffect extends GLView {
	/**
	 * Given to the FrozenEffect, so the freeze timer starts only after the effect has finished
	 * playing.
	 */
	private FinishCallback playEndListener = new FrozenPlayEndHandler(this);

	private HuntClickListener viewListener = new EmptyViewListener(this);
	private CustomGLView huntShot;
	private GLView frozenLayer;
	/**
	 * Null until startAnimation; updateFrozenTimers and the play-end handler call it without a
	 * null check.
	 */
	FrozenListener frozenListener = null;
	/**
	 * Countdown until the freeze tries to begin; Long.MAX_VALUE means none is armed.
	 */
	private long frozenStartTime = 0;
	/**
	 * Remaining freeze time, reduced only while timerRunning is set.
	 */
	long frozenTimer = 0;
	boolean timerRunning = false;
	/**
	 * Taps left before the ice breaks; the play-end handler sets it to 30 for a normal freeze.
	 */
	int frozenDamageCount = 0;
	boolean rareFrozen;

	public FrozenHuntEffect(TutorialLayout tutorial, int ment, long time) {
		setViewRect(0, 0, GLRenderer.getScreenWidth(), GLRenderer.getScreenHeight());

		// Only ment 4 builds anything; otherwise huntShot stays null and the methods that check it
		// do nothing.
		if (ment == 4) {
			FrozenEffect effect = new FrozenEffect();
			effect.setCallback(playEndListener);
			addNamedView(effect, "GLEffectHuntFrozen");
			frozenStartTime = Long.MAX_VALUE;
			frozenTimer = Long.MAX_VALUE;

			// Only random values whose remainder by 100 is below 25 arm a start countdown;
			// otherwise the freeze never starts.
			if (ResourceUtil.randomInt() % 100 < 25) {

				// delay in seconds
				long v = 20L + ResourceUtil.randomInt() % Math.abs(15L);
				// With time 60000 and v 27, the countdown is 60000 - 27000 = 33000.
				frozenStartTime = time - 1000L * v;
				GlUtils.logInfo("FROZEN", "開始までの残り時間=" + frozenStartTime + ", hunt_time = " + time
						+ ", frozenStartTime = " + v);
			}

			// The button forwards touches to the empty listener; it is enabled only while the
			// freeze is shown.
			huntShot = (CustomGLView) tutorial.createButtonView("hunt_shot");
			huntShot.delegate = viewListener;
			huntShot.sticky = true;
			huntShot.state = 0;

			frozenLayer = new GLView();
			HashMap<String, String> params = tutorial.describe("hunt_shot_frozen");
			// Integer.valueOf throws if any of these keys is missing from the description.
			frozenLayer.setViewRect(Integer.valueOf(params.get("x")), Integer.valueOf(params.get("y")),
					Integer.valueOf(params.get("width")), Integer.valueOf(params.get("height")));
			// Ice stages: frozen1 starts visible and frozen2 and frozen3 start hidden, all at
			// alpha 0.7.
			GLTexture frozen = tutorial.createGlImage("hunt_shot_frozen1");
			frozenLayer.addNamedView(frozen, "hunt_shot_frozen1");
			((GLView) frozenLayer.getNamedView("hunt_shot_frozen1")).setAlpha(0.7f);
			frozen = tutorial.createGlImage("hunt_shot_frozen2");
			frozen.setIndex(View.GONE);
			frozen.setAlpha(0.7f);
			frozenLayer.addNamedView(frozen, "hunt_shot_frozen2");
			frozen = tutorial.createGlImage("hunt_shot_frozen3");
			frozen.setIndex(View.GONE);
			frozen.setAlpha(0.7f);
			frozenLayer.addNamedView(frozen, "hunt_shot_frozen3");
			// Tap flash, hidden until the first chipped tap.
			GLTexture frozen_tapeff = tutorial.createGlImage("hunt_shot_frozen_tapeff");
			frozenLayer.addNamedView(frozen_tapeff, "hunt_shot_frozen_tapeff");
			frozenLayer.getNamedView("hunt_shot_frozen_tapeff").setIndex(View.GONE);
			// Eight shard images, hidden until the ice breaks.
			for (int i = 1; i <= 8; i++) {
				String name = String.format("hunt_shot_frozen_parts%d", i);
				GLTexture frozen_parts = tutorial.createGlImage(name);
				frozenLayer.addNamedView(frozen_parts, name);
				frozenLayer.getNamedView(name).setIndex(View.GONE);
				((GLView) frozenLayer.getNamedView(name)).setAlpha(0.7f);
			}

			// Starts hidden; the play-end handler shows it.
			setFrozenVisible(false);
		}

	}

	private void onFinished() {
		// A count below zero means no ice is left to break, so the tap is ignored.
		frozenDamageCount--;
		if (frozenDamageCount < 0)
			return;

		// From 30, the first tap gives 29 and switches to frozen2, and reaching 15 switches to
		// frozen3.
		if (frozenDamageCount == 15) {
			GlUtils.logInfo(getClass().getSimpleName(), "forzen3に移行しました");
			frozenLayer.getNamedView("hunt_shot_frozen3").setIndex(View.VISIBLE);
			frozenLayer.getNamedView("hunt_shot_frozen2").setIndex(View.GONE);
			frozenLayer.getNamedView("hunt_shot_frozen1").setIndex(View.GONE);
		} else if (frozenDamageCount == 29) {
			GlUtils.logInfo(getClass().getSimpleName(), "forzen2に移行しました");
			frozenLayer.getNamedView("hunt_shot_frozen3").setIndex(View.GONE);
			frozenLayer.getNamedView("hunt_shot_frozen2").setIndex(View.VISIBLE);
			frozenLayer.getNamedView("hunt_shot_frozen1").setIndex(View.GONE);

		}
		GlUtils.logInfo(getClass().getSimpleName(), "rest_frozen_damage_count = " + frozenDamageCount);

		GLView image = (GLView) frozenLayer.getNamedView("hunt_shot_frozen_tapeff");
		image.setIndex(View.VISIBLE);
		// Picks which ice image to shake: frozen1 if it is visible, otherwise frozen2 if that
		// is visible, otherwise frozen3.
		GLView target = (GLView) frozenLayer.getNamedView("hunt_shot_frozen1");
		// These checks rely on exactly one stage being visible, which the branches above and
		// setFrozenVisible keep.
		if (target.getIndex() != View.VISIBLE) {
			GlUtils.logInfo(getClass().getSimpleName(), "hunt_shot_frozen1 != visible");
			target = (GLView) frozenLayer.getNamedView("hunt_shot_frozen2");
		}
		if (target.getIndex() != View.VISIBLE) {
			GlUtils.logInfo(getClass().getSimpleName(), "hunt_shot_frozen2 != visible");
			target = (GLView) frozenLayer.getNamedView("hunt_shot_frozen3");
		}

		{
			// The flash fades from 1 to 0 while growing to twice its size around its own centre
			// over 200 ms.
			AnimationSet2 anime = new AnimationSet2();
			AlphaAnimation2 alpha = new AlphaAnimation2(1.0f, 0.0f);
			alpha.setDuration(200);
			alpha.setFillAfter(true);
			GLScaleAnimation scale = new GLScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, image.getBoundsRect().width() / 2,
					image.getBoundsRect().height() / 2);
			scale.setDuration(200);
			scale.setInterpolator(new DecelerateInterpolator());

			anime.addAnimation(alpha);
			anime.addAnimation(scale);
			image.startAnimation(anime);
		}

		// At zero the ice breaks: all eight shards fade and slide by -1.5 times half the button
		// size, so a 200-wide button gives px 100 and -150. The return skips the shake.
		if (frozenDamageCount == 0) {
			final float px = huntShot.getRect().width() / 2;
			final float py = huntShot.getRect().height() / 2;
			for (int i = 0; i <= 7; i++) {
				String name = String.format("hunt_shot_frozen_parts%d", i + 1);
				GLView image2 = (GLView) frozenLayer.getNamedView(name);
				image2.setIndex(View.VISIBLE);
				AnimationSet2 anime = new AnimationSet2();
				AlphaAnimation2 alpha = new AlphaAnimation2(1, 0.0f);
				alpha.setDuration(400);
				alpha.setFillAfter(true);
				TranslateSprite translate = new TranslateSprite(0, (int) (-px * 1.5), 0,
						(int) (-py * 1.5));
				translate.setDuration(400);
				translate.setFillAfter(true);
				translate.setInterpolator(new DecelerateInterpolator());

				anime.addAnimation(alpha);
				anime.addAnimation(translate);
				image2.startAnimation(anime);
			}

			// The 400 ms delay matches the shard animation, so the layer hides once they finish.
			new Timer().schedule(new FrozenEndTask(this), 400);
			return;
		}
		{
			AnimationSet2 anime = new AnimationSet2();
			// Ends at 0.7, the resting alpha of the ice images.
			AlphaAnimation2 alpha = new AlphaAnimation2(1.0f, 0.7f);
			alpha.setDuration(200);
			alpha.setFillAfter(true);

			// Small random shake: width 100 and random 73 give (73 - 50) / 10 = 2.
			int tx = (ResourceUtil.randomInt() % target.getBoundsRect().width() - (target.getBoundsRect().width() / 2)) / 10;
			int ty = (ResourceUtil.randomInt() % target.getBoundsRect().height() - (target.getBoundsRect()
					.height() / 2)) / 10;
			TranslateSprite translate = new TranslateSprite(tx, 0, ty, 0);
			translate.setDuration(100);
			translate.setFillAfter(true);

			anime.addAnimation(alpha);
			anime.addAnimation(translate);
			target.startAnimation(anime);
			return;
		}
	}

	@Override
	protected void updateAnimation(long time) {
		super.updateAnimation(time);
	}

	/**
	 * Called with the elapsed time since the last call; both countdowns subtract it.
	 */
	public void updateFrozenTimers(long timeDiff, long huntAccelRate) {
		if (huntShot != null) {
			if (frozenStartTime != Long.MAX_VALUE) {
				frozenStartTime -= timeDiff;
				if (frozenStartTime <= 0) {
					// If the listener is not yet frozen, the countdown stays at or below zero and
					// this check repeats on each call.
					if (frozenListener.isFrozen()) {
						frozenStartTime = Long.MAX_VALUE;

						// Random values whose remainder by 100 is above 75 make the freeze rare;
						// the effect and the listener receive the same flag.
						rareFrozen = (ResourceUtil.randomInt() % 100) > 75;
						((FrozenEffect) getNamedView("GLEffectHuntFrozen")).setDamaged(rareFrozen);
						frozenListener.setFrozen(rareFrozen);
					}
				}
			}
			if (timerRunning) {
				// frozenTimer is counted down to 0. Reaching it ends the freeze and reports the
				// timeout once, because timerRunning is then cleared.
				frozenTimer -= timeDiff;
				// Clears timerRunning so the timeout fires once; a break by taps does not clear
				// it, so the timeout can still fire later.
				if (frozenTimer <= 0) {
					frozenTimer = Long.MAX_VALUE;
					timerRunning = false;
					setFrozenVisible(false);
					frozenListener.onFrozenTimeout(rareFrozen);
				}
			}

		}

	}

	public void drawFrozen(TextureShader shader, float[] param) {
		// Draws the button and layer only while this view's own index is something other than
		// VISIBLE.
		if (getIndex() == View.VISIBLE)
			return;
		if (huntShot == null)
			return;
		huntShot.drawSprite(shader, param);
		frozenLayer.draw((AbstractGLShader) shader, param, 1.0f);
	}

	@Override
	public void drawWithState(TextureShader shader, float[] param, float alpha) {
		super.drawWithState(shader, param, alpha);
	}

	/**
	 * Only stores the listener; it must be called before either countdown reaches zero.
	 */
	public void startAnimation(FrozenListener listener) {
		frozenListener = listener;
	}

	/**
	 * visible=true sets VISIBLE on the button and layer, and false sets GONE. The button is
	 * enabled only when visible is true.
	 */
	public void setFrozenVisible(boolean visible) {
		if (huntShot == null)
			return;
		int index = View.GONE;
		if (visible)
			index = View.VISIBLE;
		huntShot.setVisibility(index);
		huntShot.setEnabled(visible);
		frozenLayer.setIndex(index);
		// Every call, even a hide, resets the ice to stage frozen1 so the next freeze starts
		// fresh.
		frozenLayer.getNamedView("hunt_shot_frozen1").setIndex(View.VISIBLE);
		frozenLayer.getNamedView("hunt_shot_frozen2").setIndex(View.GONE);
		frozenLayer.getNamedView("hunt_shot_frozen3").setIndex(View.GONE);

	}

	public boolean dispatchTouch(int ev, int x, int y, int metaState, int pointerCount) {
		if (huntShot == null)
			return false;

		// Up, pointer-up and cancel each count as one tap; down events only pass through to the
		// button.
		switch (ev) {
		case MotionEvent.ACTION_DOWN: {
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			break;
		}
		case MotionEvent.ACTION_UP: {
			onFinished();
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			onFinished();
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			onFinished();
			break;
		}
		}

		// The button's handling result is returned for every event, including those that counted
		// as taps.
		return huntShot.handleTouch(ev, x, y, metaState, pointerCount);
	}

	@Override
	public void release() {
		// Clears the listener first so later timer callbacks cannot reach it through this view.
		frozenListener = null;
		GlUtils.disposeIfNotNull(huntShot);
		GlUtils.disposeIfNotNull(frozenLayer);
		super.release();
	}

	public boolean hitTest(int x,int y) {
		if (huntShot == null)
			return false;

		// Returns false while the button is not VISIBLE.
		if (huntShot.getVisibility() != View.VISIBLE)
			return false;
		Rect rect = new Rect();
		huntShot.getHitRect(rect);
		// Hit testing is delegated to the button.
		return huntShot.hitTest(x,y);
	}

}
