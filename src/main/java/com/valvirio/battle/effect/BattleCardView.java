/*
 * Shows a battle card as a GL bitmap texture with three child color sprites (back, front, overlay)
 * and a level label layered on it, and runs the card's entrance, shake, cross-fade, flash and fade
 * animations. The constructor takes the texture cache from the root BattleGLRenderer and builds
 * every child. appear then loads the card image, keeps its source and size, and slides the card
 * in. The view registers for GL context callbacks so onContextRecreated can reload that image,
 * which does nothing until appear has run.
 */
package com.valvirio.battle.effect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.valvirio.battle.view.BattleGLRenderer;
import com.valvirio.battle.view.EffectContext;
import com.valvirio.config.dialog.LocalizedStrings;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.BitmapTextView;
import jp.co.bellatix.gl.BitmapTexture;
import jp.co.bellatix.gl.GLContextListener;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.IntSize;
import jp.co.bellatix.gl.SurfaceCreatedListenerList;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

public class BattleCardView extends BitmapTexture implements GLContextListener {
	private EffectContext cardSource;

	/**
	 * Sets the sign of the horizontal offsets: it gives +1 in onFinished when true, but -1 in
	 * playDamageShake and appear.
	 */
	private boolean mirrored = false;

	private BattleTextureCaches renderer = null;

	private BitmapTextView levelLabel;

	GLTexture backSprite;

	private GLTexture frontSprite;

	private GLTexture overlaySprite;

	/**
	 * Copy of the card size at appear time, reused by onContextRecreated to restore the screen
	 * size.
	 */
	private Rect lastBounds;
	
	public BattleCardView(Context context, Rect bounds, boolean mirrored) {
		// Starts from a single fully transparent pixel so the texture exists before appear loads
		// the card image.
		super(GlUtils.createSinglePixelBitmap(Color.argb(0, 255, 255, 255)), true);
		IntSize textureSize = new IntSize(bounds.width(), bounds.height());

		// The cache is only taken from a BattleGLRenderer root, and every loadBitmap call below
		// and in the animation methods goes through it.
		if (getRootView2() instanceof BattleGLRenderer) {
			renderer = ((BattleGLRenderer) getRootView2()).getEffectCache();
		}

		// Loads the three white tints this class uses: fully transparent for the back and front
		// sprites, alpha 153 for the overlay, and alpha 136 for the block-damage blink.
		renderer.loadBitmap(Color.argb(0, 255, 255, 255));
		renderer.loadBitmap(Color.argb(153, 255, 255, 255));
		renderer.loadBitmap(Color.argb(136, 255, 255, 255));

		this.setSize(textureSize);

		this.mirrored = mirrored;

		// Zero alpha for 1 ms with fill-after leaves each child sprite invisible until a later
		// animation replaces it; one instance is shared by all three.
		AlphaAnimation2 anime = new AlphaAnimation2(0.0f, 0.0f);
		anime.setDuration(1);
		anime.setFillAfter(true);

		setBoundsRect(bounds);

		// Label box from fractions of the card, e.g. 200x300 gives x 50, y 18, width 140, height
		// 240; the y offset also becomes the text size in pixels.
		int levelBoundsX = (int) (bounds.width() * 0.25f);
		int levelBoundsY = (int) (bounds.height() * 0.06f);
		int levelBoundsWidth = (int) (bounds.width() * 0.70f);
		int levelBoundsHeight = (int) (bounds.height() * 0.80f);

		levelLabel = new BitmapTextView(context);
		levelLabel.setViewRect(levelBoundsWidth, levelBoundsHeight, levelBoundsX, levelBoundsY);
		levelLabel.setGravity(Gravity.CENTER);
		levelLabel.setBackgroundColor(0x7f000000);
		levelLabel.setTextColor(Color.WHITE);
		levelLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, levelBoundsY);
		levelLabel.setAntiAlias(true);
		addView2(levelLabel);

		// Each child texture is one pixel and is stretched to the card size with setSize.
		IntSize textureBounds = new IntSize(1, 1);

		int backTextureID = renderer.loadBitmap(Color.argb(0, 255, 255, 255));
		backSprite = new GLTexture(backTextureID, textureBounds);
		backSprite.setSize(textureSize);

		backSprite.startAnimation(anime);
		addView2(backSprite);

		int frontTextureID = renderer.loadBitmap(Color.argb(0, 255, 255, 255));
		frontSprite = new GLTexture(frontTextureID, textureBounds);
		frontSprite.setSize(textureSize);

		frontSprite.startAnimation(anime);
		addView2(frontSprite);

		int overlayTextureID = renderer.loadBitmap(Color.argb(153, 255, 255, 255));
		overlaySprite = new GLTexture(overlayTextureID, textureBounds);
		overlaySprite.setSize(textureSize);

		overlaySprite.startAnimation(anime);
		addView2(overlaySprite);

		SurfaceCreatedListenerList.getInstance().addListener(this);
	}

	public void onFinished() {
		// Target offset is 0.07 minus the card width plus mirror, e.g. width 200 unmirrored gives
		// 0.07 - 200 - 1 = -200.93.
		float bitmapScale = (0.07f - getBoundsRect().width());
		int mirror = 1;

		if (!mirrored) {
			mirror = -1;
		}

		TranslateSprite anime = new TranslateSprite(0.0f, bitmapScale + mirror, 0.0f, 0.0f);
		anime.setDuration(110);
		// One reverse repeat plays the move out and back, 110 ms each way.
		anime.setRepeatMode(Animation.REVERSE);
		anime.setRepeatCount(1);
		anime.setInterpolator(new DecelerateInterpolator());

		startAnimation(anime);
	}

	public void playDamageShake(float spin) {
		Rect bounds = getBoundsRect();

		// Shake size follows card width: width 154 gives 1, so pulse is 5 unmirrored or 3
		// mirrored.
		float bitmapScale = (bounds.width() / 154.0f);
		int mirror = 1;

		if (mirrored) {
			mirror = -1;
		}

		float pulse = (((4.0f * bitmapScale) + mirror));

		AnimationSet2 animSet = new AnimationSet2();

		TranslateSprite anime = new TranslateSprite(pulse, 0.0f, 0.0f, 0.0f);
		anime.setDuration(90);
		// Repeat count grows with spin: spin 0 gives 3.5 / 0.28 / 2 = 6.25 repeats of the 90 ms
		// horizontal swing.
		anime.setRepeatCount((3.50f + spin) / 0.28f / 2.00f);
		anime.setRepeatMode(Animation.REVERSE);

		animSet.addAnimation(anime);

		// Vertical bob from -2 to scale - 2, i.e. -2 to -1 at width 154; its repeat count is 0
		// when spin is 0, so it plays once.
		anime = new TranslateSprite(0.00f, 0.00f, -(2.00f * bitmapScale), ((1.00f * bitmapScale) - 2.00f));
		anime.setDuration(70);
		anime.setRepeatCount((float) ((4.67f * spin / 0.28f / 2.00f)));
		anime.setRepeatMode(Animation.REVERSE);

		animSet.addAnimation(anime);

		startAnimation(animSet);
	}

	public void crossFadeImages(int frontPicture, int backPicture, float duration) {
		// One timestamp starts both sprites so the front fade-out and the back fade-in stay in
		// step.
		long localTimer = System.currentTimeMillis();

		Rect bounds = getBoundsRect();

		AlphaAnimation2 anime = new AlphaAnimation2(1.0f, 0.0f);
		// Fade length is duration minus 1000 ms, e.g. 1500 gives 500 ms.
		anime.setDuration((long) (duration - 1000.0f));
		anime.setFillAfter(true);

		int id = renderer.loadBitmap(frontPicture);
		frontSprite.setTexture(id, 1, 1);
		frontSprite.setSize(new IntSize(bounds.width(), bounds.height()));
		frontSprite.startAnimation(anime, localTimer);

		anime = new AlphaAnimation2(0.0f, 1.0f);
		anime.setDuration((long) (duration - 1000.0f));
		anime.setFillAfter(true);
		// When the back sprite finishes fading in, CardFadeListener fades it out again after a
		// pause.
		CardFadeListener fadeTimer = new CardFadeListener(this);
		anime.setListener(fadeTimer);

		id = renderer.loadBitmap(backPicture);
		backSprite.setTexture(id, 1, 1);
		backSprite.setSize(new IntSize(bounds.width(), bounds.height()));
		backSprite.startAnimation(anime, localTimer);
	}

	public void playBlockDamageEffect(long localTimer, float front, float back) {
		GlUtils.logInfo("", "turnRun.setBlockDamageEffect");

		AnimationSet2 animSet = new AnimationSet2();

		// Horizontal jolt to front, 35 ms with four reverse repeats, alongside a vertical jolt to
		// back, 55 ms with three; both start at localTimer.
		TranslateSprite anime = new TranslateSprite(0.0f, front, 0.0f, 0.0f);
		anime.setDuration(35);
		anime.setRepeatMode(Animation.REVERSE);
		anime.setRepeatCount(4.0f);

		animSet.addAnimation(anime);

		anime = new TranslateSprite(0.0f, 0.0f, 0.0f, back);
		anime.setDuration(55);
		anime.setRepeatMode(Animation.REVERSE);
		anime.setRepeatCount(3.0f);

		animSet.addAnimation(anime);

		startAnimation(animSet, localTimer);

		AlphaAnimation2 fadeOut = new AlphaAnimation2(1.0f, 0.0f);
		fadeOut.setDuration(35);
		fadeOut.setRepeatCount(3.5f);
		fadeOut.setRepeatMode(Animation.REVERSE);
		fadeOut.setFillAfter(true);

		// The back sprite is re-textured with the alpha 136 white, replacing any cross-fade image,
		// and blinks through the reversing fade on the same localTimer.
		Rect bounds = backSprite.getBoundsRect();
		int id = renderer.loadBitmap(Color.argb(136, 255, 255, 255));
		backSprite.setTexture(id, 1, 1);
		backSprite.setScreenSize(bounds.width(), bounds.height());
		backSprite.startAnimation(fadeOut, localTimer);
	}

	public void appear(EffectContext effectHandler, int level) {
		cardSource = effectHandler;

		float bitmapScale = 0.7f;

		// Start offset of the slide-in is 0.7 minus width, plus 1 unmirrored or minus 1 mirrored;
		// width 200 mirrored gives -200.3.
		float scale = bitmapScale - getBoundsRect().width();
		int mirror = 1;

		if (mirrored) {
			mirror = -1;
		}

		scale += mirror;

		// アニメーションセット作成
		AnimationSet2 animSet = new AnimationSet2();

		TranslateSprite anime = new TranslateSprite(scale, 0.0f, 0.0f, 0.0f);
		AlphaAnimation2 anime2 = new AlphaAnimation2(0.0f, 1.0f);
		anime.setDuration(200);
		anime2.setDuration(200);
		anime.setInterpolator(new DecelerateInterpolator());
		animSet.addAnimation(anime);
		animSet.addAnimation(anime2);

		animSet.setFillAfter(true);
		animSet.setInterpolator(new LinearInterpolator());

		// Bounds are read before loadBitmap so the size can be forced back after the new image is
		// in.
		Rect bounds = getBoundsRect();

		getRootView2().getTextureView().beginOpacityMode();

		loadBitmap(effectHandler.texture.getImage(), false);
		GlUtils.logInfo(getClass().getSimpleName(), "make bitmap.");

		getRootView2().getTextureView().endOpacityMode();

		// 自動リサイズ。なんじゃこらＷ
		setScreenSize(bounds.width(), bounds.height());

		GlUtils.logInfo(getClass().getSimpleName(),
				"appear card frame" + bounds.width() + " " + bounds.height());

		// Label reads the localized status_lv text, a space, then the level number.
		levelLabel.setSingleText(String.format("%s %d", 
				LocalizedStrings.get("status_lv"), level), null);

		startAnimation(animSet);

		// A separate Rect, so it keeps the size seen here even if the view's bounds object changes
		// later.
		lastBounds = new Rect(bounds);
	}

	public void flashCard(long localTimer) {
		AnimationSet2 animSet = new AnimationSet2();

		// Overlay grows from zero to full size about its own center in 100 ms.
		GLScaleAnimation anime = new GLScaleAnimation(
				0.0f, 1.0f, 0.0f, 1.0f,
				overlaySprite.getBoundsRect().width() / 2,
				overlaySprite.getBoundsRect().height() / 2);
		anime.setDuration(100);
		animSet.setFillAfter(true);
		animSet.addAnimation(anime);

		AlphaAnimation2 fadeOut = new AlphaAnimation2(1.0f, 0.0f);
		fadeOut.setDuration(600);
		// Fade-out waits 600 ms and then runs 600 ms, so the flash is gone 1200 ms after
		// localTimer; fill-after keeps it hidden.
		fadeOut.setStartOffset(600);
		animSet.addAnimation(fadeOut);
		animSet.setFillAfter(true);

		// アニメーション開始
		overlaySprite.startAnimation(animSet, localTimer);
	}

	@Override
	public void release() {
		renderer = null;
		
		SurfaceCreatedListenerList.getInstance().removeListener(this);

		super.release();
	}

	public void fadeOut() {
		AlphaAnimation2 anime = new AlphaAnimation2(1.0f, 0.0f);
		anime.setFillAfter(true);
		anime.setDuration(200);
		startAnimation(anime);
	}

	public void fadeIn() {
		AlphaAnimation2 anime = new AlphaAnimation2(0.0f, 1.0f);
		anime.setDuration(200);
		anime.setFillAfter(true);
		startAnimation(anime);
	}

	@Override
	public void onContextRecreated() {
		if (cardSource != null) {
			getRootView2().getTextureView().beginOpacityMode();
			loadBitmap(cardSource.texture.getImage(), false);
			// Restores the size appear recorded, as the resize step in appear does after its own
			// load.
			setScreenSize(lastBounds.width(), lastBounds.height());
			getRootView2().getTextureView().endOpacityMode();
		}
	}

	@Override
	public void onContextResumed() {
	}

}
