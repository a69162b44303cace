/*
 * A base sprite with an eight-frame animation over it, the animation turned frameNum degrees about
 * its center and stretched over the bounds. onFinished shrinks the base sprite to a tenth about
 * the bounds center while its alpha pulses between 0.5 and 1. When the shrink ends,
 * WaveAnimationListener sets the frame rate that drives the frames. Sprites are created only for
 * non-null info, and a failed base-sprite load is ignored, leaving baseSprite null.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.GLFrameAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;

public class WaveEffect extends BattleEffectView {
	private ArrayList frameNames = null;

	GLTexture baseSprite;
	GLFrameAnimation animation3;

	/**
	 * Static and shared by all instances; it scales both animation durations and feeds the
	 * listener's frame rate.
	 */
	public static float scale = 1.0f;

	public WaveEffect(Context context, Rect info, float frameNum) {
		super(context, info);

		// スプライト読み込み
		{
			if (frameNames == null) {
				frameNames = new ArrayList();

				frameNames.add("btl_eff2_2_1.png");
				frameNames.add("btl_eff2_2_2.png");
				frameNames.add("btl_eff2_2_3.png");
				frameNames.add("btl_eff2_2_4.png");
				frameNames.add("btl_eff2_2_5.png");
				frameNames.add("btl_eff2_2_6.png");
				frameNames.add("btl_eff2_2_7.png");
				frameNames.add("btl_eff2_2_8.png");
			}
		}

		// スプライト作成
		if (info != null) {
			setBoundsRect(info);

			try {
				baseSprite = new GLTexture("btl_eff2_5_1.png");
				baseSprite.setBoundsRect(info);
				baseSprite.setPositionXY(0.0f, 0.0f);

				addView2(baseSprite);
			} catch (Exception exception) {
			}

			animation3 = new GLFrameAnimation();

			if (frameNames != null) {
				{
					for (Iterator i = frameNames.iterator(); i.hasNext();) {
						String name = (String) i.next();
						if (name != null) {
							animation3.addFrameByName(name);
						}
					}
				}
			}

			float degree = frameNum;
			// The pivot comes from the frame animation's bounds as they are before setViewRect
			// sizes it.
			animation3.rotateAt(degree,
					animation3.getBoundsRect().centerX(),
					animation3.getBoundsRect().centerY());
			animation3.setViewRect(0.0f, 0.0f, info.width(), info.height());

			animation3.setIndex(4);

			addView2(animation3);
		}
	}

	@Override
	public void onFinished() {
		Rect bounds = getBoundsRect();

		AnimationSet2 animSet = new AnimationSet2();
		{
			GLScaleAnimation smooth = new GLScaleAnimation(1.00f, 0.10f, 1.00f,
					0.10f, bounds.width() / 2, bounds.height() / 2);

			// 300 ms at the default scale of 1.
			smooth.setDuration((long) (scale * 300.00f));
			smooth.setInterpolator(new DecelerateInterpolator());
			smooth.setListener(new WaveAnimationListener(this));

			animSet.addAnimation(smooth);
		}

		AlphaAnimation2 pulse = new AlphaAnimation2(0.5f, 1.0f);
		{
			pulse.setDuration((long) (scale * 300.0f));
			pulse.setRepeatCount(-1.0f);

			animSet.addAnimation(pulse);
		}

		animSet.setFillAfter(true);

		baseSprite.startAnimation(animSet);
	}

	@Override
	public void release() {
		// Null checks let release run a second time without effect.
		if (frameNames != null) {
			frameNames.clear();

			frameNames = null;
		}

		if (baseSprite != null) {
			baseSprite.release();
		}

		if (animation3 != null) {
			animation3.release();
		}

		baseSprite = null;
		animation3 = null;
	}
}
