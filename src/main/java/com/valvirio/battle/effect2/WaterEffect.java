/*
 * An eight-frame looping animation sized to the effect bounds and held paused until onFinished
 * starts it.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import java.util.ArrayList;

import jp.co.bellatix.gl.GLFrameAnimation;
import jp.co.bellatix.gl.IntSize;
import jp.co.bellatix.view.GlUtils;

public class WaterEffect extends BattleEffectView {
	private ArrayList frameNames = new ArrayList();

	private GLFrameAnimation animation2;

	/**
	 * Static, so all instances share it; every construction resets it to 1.
	 */
	public static float scale;

	public WaterEffect(Context context, Rect info, float rotation) {
		super(context, info);

		// スプライト読み込み(8枚分)
		frameNames.add("btl_eff2_6_1.png");
		frameNames.add("btl_eff2_6_2.png");
		frameNames.add("btl_eff2_6_3.png");
		frameNames.add("btl_eff2_6_4.png");
		frameNames.add("btl_eff2_6_5.png");
		frameNames.add("btl_eff2_6_6.png");
		frameNames.add("btl_eff2_6_7.png");
		frameNames.add("btl_eff2_6_8.png");

		// bounds is the base class's copy of info.
		if (bounds == null) {
		} else {
			scale = 1.0f;

			if (frameNames != null) {
				// 0.4 s is spread over the frames: 0.4 * 1 * 1000 / 8 = 50 ms per frame.
				float frameDuration = ((0.4f * scale) * 1000) / frameNames.size();

				animation2 = new GLFrameAnimation();
				for (int i = 0; i < frameNames.size(); i++) {
					if (frameNames.get(i) != null) {
						animation2.addFrame((int) frameDuration, (String) frameNames.get(i));
					}
				}

				animation2.setLoop(true);
				animation2.setPaused(true);
				animation2.setPositionXY(bounds.left, bounds.top);

				GlUtils.logInfo("BattleGL", "WaterView.animeView : " + bounds);

				animation2.setSize(new IntSize(bounds.width(), bounds.height()));
			}

			addView2(animation2);
		}
	}

	@Override
	public void onFinished() {
		animation2.start();
	}

	@Override
	public void release() {
		// The parent is released first, then the name list is emptied and dropped; the frame
		// animation is only nulled here.
		super.release();

		if (frameNames == null) {
		} else {
			frameNames.clear();
			frameNames = null;
		}

		// サブGLViewで解放されていく
		animation2 = null;
	}
}
