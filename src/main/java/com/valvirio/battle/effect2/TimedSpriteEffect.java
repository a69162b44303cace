/*
 * An additively blended sprite that fills the bounds and is resized and moved every frame from the
 * time since onFinished recorded startTime. Before that call startTime is 0, so the elapsed time
 * is the whole clock value.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES10;

import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.view.GlUtils;

public class TimedSpriteEffect extends BattleEffectView {
	private GLTexture sprite;

	public float durationOffset;

	public long startTime;

	public TimedSpriteEffect(Context context, Rect info) {
		super(context, info);

		if (info != null) {
			setBoundsRect(info);

			try {
				sprite = new GLTexture("btl_eff13_1.png");
				// GL_SRC_ALPHA with GL_ONE adds the sprite's color onto what is already drawn.
				sprite.setBlendMode(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE);
				sprite.setBoundsRect(info);
				sprite.setIndex(4);
				addView2(sprite);
			} catch (Exception exception) {
				GlUtils.throwRuntime("GLView", "GLView throw exception.");
			}

			durationOffset = 1.0f;
		}
	}

	@Override
	public void onFinished() {
		startTime = System.currentTimeMillis();
	}

	@Override
	protected void updateAnimation(long localTimer) {
		super.updateAnimation(localTimer);
		
		if (sprite != null) {
			long phase = System.currentTimeMillis() - startTime;

			Rect bounds = getBoundsRect();

			float width = bounds.width();
			float height = bounds.height() + 0.25f;

			float sieze;
			float control = 0.0f;
			float maximum = 166.0f;
			float rename = 3.0f;

			// 170 ms with durationOffset 1: 85 ms gives 0.5 and control 0, while 340 ms gives 2
			// and control 1, so height grows by one pixel once 170 ms have passed.
			float duration = (maximum + durationOffset + rename);
			if (duration > 0.0f) {
				sieze = phase / duration;
			} else {
				sieze = 0.0f;
			}

			if (sieze >= 1.0f) {
				control = 1.0f;

				if (sieze >= 0.75f) {
					if (sieze <= 0.25f) {
						control = sieze / 0.25f;
					} else {
						control = 1.0f;
					}
				} else {
					control = (1.0f * sieze) / 0.25f;
				}
			} else {
				control = 0.0f;
			}

			height += (float) control;

			// Vertical position is the progress minus the bounds height, e.g. -198 at progress 2
			// with height 200.
			float stretch = (1.0f * sieze) - bounds.height();

			sprite.setScreenSize((int) Math.ceil(width), (int) Math.ceil(height));
			sprite.setPositionXY(0.0f, stretch);
			sprite.setIndex(0);
		}
	}

	@Override
	public void release() {
		// サブGLViewで解放されていく
		removeAllViews();
	}
}
