/*
 * Shows one texture that shrinks, travels, then grows back while fading out. onFinished gives two
 * animation sets to an AnimationPool on the sprite, the shrink set with no delay and the expand
 * set after a delay. It separately starts a movement set on this whole view, with a start time set
 * back by (200 - timeScale) ms. The sprite is created transparent and made opaque only at the end
 * of onFinished, so nothing shows before the sequence is set up. getCenter reports the centre of
 * the view's bounds.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationPool;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

public class OrbitEffect extends BattleEffectView
{
	public float timeScale;
	
	/**
	 * Multipliers for the x and y of the second move's target; left at 0,0, that move covers no
	 * distance.
	 */
	public Point scaleFactor = new Point();
	
	private GLTexture sprite;
	
	public OrbitEffect(Context context, Rect bounds)
	{
		super(context, bounds);
		if (bounds != null)
		{
			this.setBoundsRect(bounds);
			try
			{
				sprite = new GLTexture("btl_eff23_1.png");
				// The sprite takes the bounds' size at the local origin and starts fully
				// transparent.
				sprite.setViewRect(0, 0, bounds.width(), bounds.height());
				sprite.setAlpha(0.0f);
				addView2(sprite);
			}
			catch (Exception e)
			{
                GlUtils.logError(getClass().getSimpleName(), e);
			}
		}
	}
	
	@Override
	public void onFinished()
	{
		Rect srcRect = getBoundsRect();
		Rect bounds = sprite.getBoundsRect();
		
		// Both sets built below are added to this pool with a delay, and startFirst at the end
		// sets the sequence going.
		AnimationPool pool = new AnimationPool(sprite);
		AnimationSet2 animation = null;
		AnimationSet2 animation2;
		DecelerateInterpolator deceleration = new DecelerateInterpolator();
		AccelerateInterpolator acceleration = new AccelerateInterpolator();
		GLScaleAnimation scaleTween;
		AlphaAnimation2 alpha;
		TranslateSprite translate;
		long delaySec;
		
		animation = new AnimationSet2();
		alpha = new AlphaAnimation2(0.0f, 1.0f);
		alpha.setDuration((long)(200.0f - timeScale));
		animation.addAnimation(alpha);
		
		// Shrinks from full size to 20% about the sprite's centre; a 100x100 sprite pivots at
		// 50,50.
		scaleTween = new GLScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, bounds.width() / 2, bounds.height() / 2);
		scaleTween.setDuration((long)(200 + timeScale));
		animation.addAnimation(scaleTween);
		
		animation.setFillAfter(true);
		// Zero delay, so the shrink set is the pool's first item.
		delaySec = (long)(0 * 200);
		pool.addItem(animation, delaySec);
		
		animation2 = new AnimationSet2();
		// The first move goes up by half the view's height.
		translate = new TranslateSprite(0.0f, 0.0f, 0.0f, -srcRect.height() / 2);
		translate.setDuration((long)(150.0f - timeScale));
		// With a repeat count of 0, the repeat mode set next does not come into play.
		translate.setRepeatCount(0.0f);
		translate.setRepeatMode(2);
		translate.setInterpolator(deceleration);
		animation2.addAnimation(translate);
		
		// The target is the view's centre, in the direction of scaleFactor.
		translate = new TranslateSprite(0.0f, scaleFactor.x * (srcRect.left + srcRect.width() / 2), 0.0f, scaleFactor.y * (srcRect.top + srcRect.height() / 2));
		translate.setDuration((long)(300.0f + timeScale));
		translate.setInterpolator(deceleration);
		animation2.addAnimation(translate);

		animation2.setFillAfter(true);
		startAnimation(animation2, System.currentTimeMillis() - (long)(200.0f - timeScale));

		animation2 = new AnimationSet2();
		// Grows from 20% back to full size while fading from 1 to 0, both accelerating, so the
		// sprite vanishes as it regains its size.
		scaleTween = new GLScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, bounds.width() / 2, bounds.height() / 2);
		scaleTween.setDuration((long)(300 + timeScale));
		scaleTween.setInterpolator(acceleration);
		animation2.addAnimation(scaleTween);
		alpha = new AlphaAnimation2(1.0f, 0.0f);
		alpha.setDuration((long) (300.0f - timeScale));
		alpha.setInterpolator(acceleration);
		animation2.addAnimation(alpha);
		animation2.setFillAfter(true);
		// timeScale is not set in the constructor, so it is 0 unless a caller sets it, which makes
		// this delay 300 ms.
		delaySec = (long) (300 + timeScale);
		pool.addItem(animation2, delaySec);
		
		pool.startFirst();
		
		// Made visible only after every animation has been set up.
		sprite.setAlpha(1.0f);
	}

	@Override
	public void setPositionInt(int x, int y)
	{
		super.setPositionInt(x, y);
	}
	
	@Override
	public void release()
	{
		
		
		sprite = null;
		removeAllViews();
	}
	
	/**
	 * A view whose bounds are 100,200 to 300,400 returns 200,300.
	 */
	public Point getCenter()
	{
		Rect bounds = this.getBoundsRect();
		return new Point(bounds.centerX(), bounds.centerY());
	}
}
