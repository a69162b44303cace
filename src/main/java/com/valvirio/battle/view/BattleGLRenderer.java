/*
 * Renders the battle screen. A background texture and the skip buttons are drawn after the base
 * renderer's pre-draw, and a scene texture holding effect views is drawn after its post-draw.
 * onSurfaceReady creates the scene, notifies the BattleListener and only then marks the renderer
 * ready, so playAnimation and onPostDraw depend on it having run. A background is set at once
 * through loadBackground, or deferred through setPendingBackground and applied by the next
 * onPreRender. handleTouch splits touches between the skip button and the listener, and
 * cacheEffects preloads effect textures for the ids collected in EffectIdRegistry.
 */
package com.valvirio.battle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.valvirio.battle.effect.BattleTextureCaches;
import com.valvirio.battle.effect.EffectIdRegistry;
import com.valvirio.config.dialog.TutorialLayout;
import jp.co.bellatix.gl.AbstractGLShader;
import jp.co.bellatix.gl.BaseGLComponent;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.StopWatch;
import jp.co.bellatix.gl.TextureShader;
import jp.co.bellatix.hunt.CustomGLView;
import jp.co.bellatix.view.GlUtils;
import jp.co.bellatix.view.TouchButton;
import jp.co.bellatix.view.TouchCallback;

public class BattleGLRenderer extends GLRenderer
{
	/**
	 * Becomes true at the end of onSurfaceReady; after construction it is read and written only
	 * through the synchronized accessors.
	 */
	private boolean ready = false;
	private BattleTextureCaches effectCache;
	private StopWatch timer;
	/**
	 * Created in onSurfaceReady from viewRect and drawn in onPostDraw; it holds the views added by
	 * playAnimation and is null again after release.
	 */
	private GLTexture scene;
	/**
	 * A background waiting for onPreRender. It is applied only when both this and pendingRect are
	 * set, and both are cleared once applied.
	 */
	private Bitmap pendingBitmap;
	private Rect pendingRect;
	/**
	 * Cleared by the surface view's onPause and set again at the start of each onPreRender. The
	 * surface view ignores touches while it is false.
	 */
	private boolean enabled;
	private TouchButton secondarySkipButton = null;
	/**
	 * Package-private so SkipTouchListener can reach it. It may be null, and each use here checks
	 * for that first.
	 */
	BattleListener listener = null;
	CustomGLView skipButton;

	/*override*/ public void onPreRender()
	{
		// Runs on every frame, so touches resume with the first frame after onPause disabled them.
		this.setEnabled(true);
		if (pendingBitmap != null && pendingRect != null)
		{
			// The pending bitmap is loaded into the existing background texture. It therefore
			// stays pending until loadBackground has created one.
			if (this.background != null)
			{
		        this.getTextureView().beginOpacityMode();
		        this.background.loadBitmap(pendingBitmap, true);
		        this.background.setBoundsRect(pendingRect);
		        this.getTextureView().endOpacityMode();

		        // Cleared so the same bitmap is loaded only once.
		        pendingBitmap = null;
		        pendingRect = null;
			}
		}

		super.onPreRender();
	}

	/*override*/ public void onSurfaceReady() {
		// scene is null until this runs, so playAnimation and onPostDraw need
		// the surface to be ready first.
		timer.start();
		super.onSurfaceReady();
		this.scene = new GLTexture(this.viewRect);

		// The listener is called before setReady(true), so getReady still returns false inside
		// onReady.
		if (listener != null) {
			listener.onReady();
		}

		this.setReady(true);
		timer.end("createGLResources");
	}

	/**
	 * Builds the texture cache, the timer and a SkipTouchListener that passes secondary
	 * skip-button presses on to the listener. The surface-dependent scene is left for
	 * onSurfaceReady.
	 */
	public BattleGLRenderer(Context context, Rect viewRect) {
		super(context, viewRect);
		this.ready = false;
		this.effectCache = new BattleTextureCaches();
		this.timer = new StopWatch(this.getClass().getSimpleName());
		this.pendingBitmap = null;
		this.pendingRect = null;
		this.enabled = true;
		this.skipButton = null;
		this.secondarySkipButton = null;
		this.touchListener = new SkipTouchListener(this);
		this.background = null;
		this.listener = null;
		this.viewRect = viewRect;
	}

	public BaseGLComponent findEffectView(String name) {
		// every effect view is registered on the renderer itself (addNamedView)
		return this.getNamedView(name);
	}

	/**
	 * Kept so onSurfaceReady can size the scene texture to it.
	 */
	private Rect viewRect;

	/**
	 * Given to the secondary skip button, which then calls listener.onSkip when it is touched.
	 */
	private TouchCallback touchListener;

	/**
	 * Package-private background texture. It is null until loadBackground creates one and again
	 * after release; while null, no background is drawn.
	 */
	GLTexture background = null;

	/**
	 * Replaces the background at once, inside the texture view's opacity mode. If building the
	 * texture throws, the error is logged and the previous background stays. If only setBoundsRect
	 * throws, the new texture is kept without those bounds.
	 */
	public void loadBackground(Bitmap bitmap, Rect dstRect) {
		timer.start();
        this.getTextureView().beginOpacityMode();

        try
        {
        	this.background = new GLTexture(bitmap, true);
	        this.background.setBoundsRect(dstRect);
        } catch (Exception e)
        {
    		GlUtils.logError(getClass().getSimpleName(), e);
        }

        this.getTextureView().endOpacityMode();
		timer.end("initBattleBG");
	}

	public void setListener(BattleListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the skip button from the layout's "skip_button" entry, touchable and in state 0. When
	 * skipSecondary is false, a second button from "skip_button2" is registered and wired to
	 * touchListener, so touching it calls onSkip. Otherwise the secondary button is left as it
	 * was.
	 */
	public void setupSkipButton(TutorialLayout layout, boolean skipSecondary) {
		this.skipButton = (CustomGLView)layout.createButtonView("skip_button");
		this.skipButton.actionTag = "skip_button";
		this.skipButton.touchable = true;
		this.skipButton.state = 0;

		if (!skipSecondary)
		{
			this.secondarySkipButton = layout.createButtonInfo("skip_button2");
			this.secondarySkipButton.setListener(this.touchListener);
			this.secondarySkipButton.setRegistered(true);
		}
	}

	/**
	 * Registers the effect on the scene texture under key, not on the renderer itself, so it is
	 * drawn from onPostDraw.
	 */
	public void playAnimation(GLView effect, String key) {
		this.scene.addNamedView(effect, key);
	}

	public void setEnabled(boolean isEnabled)
	{
		this.enabled = isEnabled;
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	/**
	 * Reports the touch state for touches outside the skip button's hit rect and forwards touches
	 * inside it to the skip button; returns false for those or when no skip button is set.
	 */
	public boolean handleTouch(MotionEvent event) {
		boolean ret = false;
		if (skipButton != null) {
			if (!skipButton.getVisibleRect().contains((int)event.getX(), (int)event.getY())) {

		        // getAction keeps the pointer-index bits, so secondary-pointer actions match no
		        // case here and only set ret.
		        switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (this.listener != null)
					{
						listener.onTouchChanged(true);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (this.listener != null)
					{
						listener.onTouchChanged(false);
					}
					break;
				// A move outside the visible rect but inside the button's full rect reports the
				// touch as released. There is no break, so control falls into default.
				case MotionEvent.ACTION_MOVE:
					if (skipButton.getRect().contains((int)event.getX(), (int)event.getY()))
					{
						if (this.listener != null)
						{
							listener.onTouchChanged(false);
						}
					}
				default:
					break;
				}

		        ret = true;
			} else {
		        // Takes the pointer index from the action bits. For action 0x0105, (0x0105 &
		        // 0xff00) >> 8 gives index 1.
		        int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		        int pid = event.getPointerId(actionIndex);
		        // The hit test above uses view coordinates, but the button receives raw screen
		        // coordinates.
		        this.skipButton.handleTouch(event.getAction(), pid, event.getPointerCount(), (int) event.getRawX(), (int)event.getRawY());
				if (this.listener != null)
				{
					this.listener.onTouchChanged(false);
				}
			}
		}

		return ret;
	}

	/*override*/ protected void onPreDraw(AbstractGLShader shader, /*const*/ float[] transformMatrix, float opacity)
	{
		super.onPreDraw(shader, transformMatrix, opacity);

		// Background, skip button and secondary button are drawn in that order, each over the one
		// before. The shader must be a TextureShader, or the casts throw.
		if (background != null)
		{
			background.drawWithState((TextureShader) shader, transformMatrix, opacity);
		}

		if (skipButton != null)
		{
			skipButton.drawSprite((TextureShader) shader, transformMatrix);
		}

		if (secondarySkipButton != null)
		{
			secondarySkipButton.drawWithState((TextureShader) shader, transformMatrix, opacity);
		}
	}

	/**
	 * Defers the change to the next onPreRender. A second call before then overwrites both values.
	 */
	public void setPendingBackground(Bitmap bitmap, Rect rect) {
		this.pendingBitmap = bitmap;
		this.pendingRect = rect;
	}

	/*override*/ public void onPostDraw(AbstractGLShader shader, /*const*/ float[] transformMatrix, float opacity)
	{
		super.onPostDraw(shader, transformMatrix, opacity);
		// Effect views in the scene are drawn last, above the background and skip buttons.
		scene.draw(shader, transformMatrix, opacity);
	}

	/**
	 * Synchronized so a thread polling getReady sees the value written by onSurfaceReady.
	 */
	synchronized public void setReady(boolean isReady) {
		this.ready = isReady;
	}

	synchronized public boolean getReady() {
		return this.ready;
	}

	/*override*/ public void release()
	{
		// The skip button's delegate is cleared before the button is disposed.
		if (this.skipButton != null)
		{
			this.skipButton.delegate = null;
			GlUtils.disposeIfNotNull(this.skipButton);
		}

		this.listener = null;
		this.background = null;

		if (this.effectCache != null)
		{
			this.effectCache.dispose();
			this.effectCache = null;
		}

		if (this.scene != null)
		{
			this.scene.release();
			this.scene = null;
		}

		if (this.secondarySkipButton != null)
		{
			this.secondarySkipButton.release();
			this.secondarySkipButton = null;
		}

		this.pendingBitmap = null;
		this.pendingRect = null;

		{
			// The start and end effect views are released by name before the base renderer
			// releases everything else.
			BaseGLComponent view = this.getNamedView("battle_start_effect_view");
			if (view != null) {
				view.release();
			}
		}

		{
			BaseGLComponent view = this.getNamedView("battle_end_effect_view");
			if (view != null) {
				view.release();
			}
		}

		super.release();
	}

	/**
	 * Returns null after release.
	 */
	public BattleTextureCaches getEffectCache()
	{
		return this.effectCache;
	}

	/**
	 * Creates shaders, then loads one texture set for each id registered in EffectIdRegistry. The
	 * registry is cleared afterwards, so a later call loads only ids added since.
	 */
	public void cacheEffects()
	{
		GlUtils.logInfo(getClass().getSimpleName(), "createEffectsCache");

		if (this.effectCache != null)
		{
			effectCache.createShaders();
		}

		// each id encodes the effect kind (hundreds) and its level (remainder)
		for (Object entry : EffectIdRegistry.getInstance().getIds())
		{
			// Each entry must be an Integer, or this cast throws.
			Integer num = (Integer) entry;
			int lv  = 0;
			// For example, 412 gives key 4 and lv 12, which calls loadEffect4(12); 300 gives key
			// 3, and loadEffect3 takes no level.
			int key = (num / 100);
			lv = (num % 100);

			// Keys without a case, such as 7 or 8, load nothing but are still logged.
			switch (key)
			{
				case 1:
				{
					this.effectCache.loadEffect1(lv);
					break;
				}
				case 2:
				{
					this.effectCache.loadEffect2(lv);
					break;
				}
				case 3:
				{
					this.effectCache.loadEffect3();
					break;
				}
				case 4:
				{
					this.effectCache.loadEffect4(lv);
					break;
				}
				case 5:
				{
					this.effectCache.loadEffect5(lv);
					break;
				}
				case 6:
				{
					this.effectCache.loadEffect6();
					break;
				}
				case 9:
				{
					this.effectCache.loadEffect9();
					break;
				}
				case 10:
				{
					this.effectCache.loadEffect10(lv);
					break;
				}
				case 11:
				{
					this.effectCache.loadEffect11();
					break;
				}
				case 12:
				{
					this.effectCache.loadEffect12(lv);
					break;
				}
			}

			GlUtils.logInfo(this.getClass().getSimpleName(), "cache effect. num=" + num + " level=" + lv);
		}

		EffectIdRegistry.getInstance().clear();
	}
}
