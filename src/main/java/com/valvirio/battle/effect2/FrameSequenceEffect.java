/*
 * An eight-frame sprite strip placed at a random size and a fixed random tilt inside the effect
 * bounds. It is built only when info is non-null, and onFinished sets its frame rate from
 * speedOffset.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import com.valvirio.animation.ResourceUtil;

import jp.co.bellatix.gl.GLFrameAnimation;
import jp.co.bellatix.gl.GLRotateAnimation;

public class FrameSequenceEffect extends BattleEffectView {
	private GLFrameAnimation frames;

	public float speedOffset;

	public FrameSequenceEffect(Context context, Rect info) {
		super(context, info);

		if (info != null) {
			setBoundsRect(info);

			float width = info.width();
			float height = info.height();

			// For non-negative randomInt the scale is 0.30 to 0.59; height 600 at 0.5 gives a
			// 50x300 sprite.
			float scale = Math.abs((ResourceUtil.randomInt() % 30 + 30) / 100.0f);
			float motion = Math.abs(ResourceUtil.randomInt() % 360);

			Rect bounds = new Rect(0, 0, (int) ((height / 6.0f) * scale), (int) (height * scale));

			frames = new GLFrameAnimation();
			frames.addFrameByName("btl_eff4_1_1.png");
			frames.addFrameByName("btl_eff4_1_2.png");
			frames.addFrameByName("btl_eff4_1_3.png");
			frames.addFrameByName("btl_eff4_1_4.png");
			frames.addFrameByName("btl_eff4_1_5.png");
			frames.addFrameByName("btl_eff4_1_6.png");
			frames.addFrameByName("btl_eff4_1_7.png");
			frames.addFrameByName("btl_eff4_1_8.png");
			frames.setBoundsRect(bounds);
			frames.setPositionInt((int) (width / 2.0f), 0);

			addView2(frames);

			speedOffset = 1.0f;

			// Same start and end angle with fill-after holds one rotation about the sprite's
			// bottom center.
			GLRotateAnimation anime = new GLRotateAnimation(motion, motion, bounds.width() / 2, bounds.height());
			anime.setFillAfter(true);

			frames.startAnimation(anime);
		}
	}

	@Override
	public void onFinished() {
		// 0.4 at the default speedOffset of 1.
		frames.setFrameRate((0.4f * speedOffset), false);
	}

	@Override
	public void release() {
		// サブGLViewで解放されていく
	}
}
