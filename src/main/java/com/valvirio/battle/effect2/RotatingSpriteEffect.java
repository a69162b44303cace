/*
 * One sprite dropped at a random angle and distance from the bounds center, with a random size,
 * and kept at alpha 0 until onFinished makes it flash.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;

import com.valvirio.animation.ResourceUtil;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.view.GlUtils;

public class RotatingSpriteEffect extends BattleEffectView {
	private GLTexture sprite;

	public float durationOffset;

	public RotatingSpriteEffect(Context context, Rect info) {
		super(context, info);

		if (info != null) {
			setBoundsRect(info);

			// For non-negative randomInt: scale 0.50 to 1.49, angle in radians from 0 to 359
			// degrees, radius 0 to 39 times width/128.
			float scale = Math.abs((ResourceUtil.randomInt() % 100 + 50) / 100.0f);
			float angle = (float) (Math.abs(ResourceUtil.randomInt() % 360) * Math.PI / 180.0);
			float radius = Math.abs(ResourceUtil.randomInt() % 40 * info.width() / 128.0f);

			// Base sprite size is one eighth of the bounds; at 256x256 and scale 1 it is 32x32,
			// with its top-left corner on the chosen point.
			float spriteX = info.width() / 8;
			float spriteY = info.height() / 8;
			float posX = (float) (info.width() / 2 + (radius * Math.cos(angle)));
			float posY = (float) (info.height() / 2 + (radius * Math.sin(angle)));

			Rect bounds = new Rect((int) posX, (int) posY, (int) (posX + (spriteX * scale)), (int) (posY + (spriteY * scale)));

			try {
				sprite = new GLTexture("btl_eff4_4.png");
				sprite.setBoundsRect(bounds);
				sprite.setAlpha(0.0f);
				addView2(sprite);
			} catch (Exception exception) {
				GlUtils.throwRuntime("GLView", "GLView throw exception.");
			}
		}
	}

	@Override
	public void onFinished() {
		AlphaAnimation2 anime = new AlphaAnimation2(0.7f, 0.0f);
		// durationOffset is not assigned in this class, so at its default 0 the fade lasts 500 ms;
		// repeat count 2 plays it three times, from 0.7 down to 0.
		anime.setDuration((long) (500.0f + durationOffset));
		anime.setRepeatCount(2.0f);
		anime.setInterpolator(new AccelerateInterpolator());
		anime.setFillAfter(true);
		sprite.setAlpha(1.0f);
		sprite.startAnimation(anime);
	}

	@Override
	public void release() {
		sprite = null;

		removeAllViews();
	}
}
