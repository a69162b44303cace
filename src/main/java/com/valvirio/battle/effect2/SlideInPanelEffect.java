/*
 * A panel as wide as the bounds and 80/260 of that width tall, centered vertically and shifted
 * down by 5% of the height. onFinished slides it up by that same 5% while it fades in briefly and
 * later fades out. setImage loads a file into the panel and needs it to have been built from a
 * non-null info.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TranslateSprite;

public class SlideInPanelEffect extends BattleEffectView {
	private GLTexture panel;

	private int phase;
	public float slideDistance = 0.0f;

	public float durationOffset;

	public long startTime;

	public SlideInPanelEffect(Context context, Rect info) {
		super(context, info);

		phase = 0;

		if (info != null) {
			setBoundsRect(info);

			int localWidth = info.width();
			int localHeight = ((info.width() * 80) / 260);

			slideDistance = (info.height() * 0.05f);

			// Writes into the caller's info rect after setBoundsRect; e.g. 520x1000 gives a
			// 160-high panel with top 500 + 50 - 80 = 470 and bottom 630.
			info.left = 0;
			info.top = (int) ((info.height() / 2) + (info.height() * 0.05f) - (localHeight / 2));
			info.right = (localWidth + info.left);
			info.bottom = (info.top + localHeight);

			panel = new GLTexture(info);
			panel.setBoundsRect(info);
			
			addView2(panel);

			durationOffset = 1.0f;
		}
	}

	@Override
	public void onFinished() {
		AnimationSet2 anime = new AnimationSet2();

		TranslateSprite offset = new TranslateSprite(0.0f, 0.0f, 0.0f, -slideDistance);
		// With durationOffset 1: the slide takes 401 ms and the fade-in 51 ms, and the fade-out
		// waits 200 ms and lasts 300 ms, since the offset is added in some places and multiplied
		// in others.
		offset.setDuration((int) (400.0f + durationOffset));
		offset.setInterpolator(new DecelerateInterpolator());
		anime.addAnimation(offset);

		AlphaAnimation2 smoothOut = new AlphaAnimation2(0.0f, 1.0f);
		smoothOut.setDuration((long) (50.0f + durationOffset));
		smoothOut.setFillAfter(true);
		anime.addAnimation(smoothOut);

		AlphaAnimation2 smoothIn = new AlphaAnimation2(1.0f, 0.0f);
		smoothIn.setStartOffset((long) (200.0f * durationOffset));
		smoothIn.setDuration((long) (300.0f * durationOffset));
		smoothIn.setFillAfter(true);
		anime.addAnimation(smoothIn);

		anime.setFillAfter(true);

		panel.startAnimation(anime);
		phase = 0;

		startTime = System.currentTimeMillis();
	}

	public void setImage(String file) {
		Rect bounds = panel.getBoundsRect();

		panel.loadFile(file, bounds);
	}

	@Override
	public void release() {
		removeAllViews();
	}
}
