/*
 * Builds and plays the end-of-battle result screen on a GL view tree. setEndEffect creates every
 * texture and label held at alpha 0, then a RepeatTimer calls onHold repeatedly; each call runs
 * one step chosen by the integer phase and sets the delay before the next tick. Phases 0–3 fade in
 * the backdrop, move the win or lose title, slide in the GP/EXP and ticket lines and, on a win,
 * start the blinking stars before showing the next button. Phase 4 idles until onFinished forces
 * phase 5, then phases 5 and 6 slide the content out, darken the screen on level-up and post
 * BattleEndRunnable, which reports "battle_lvup" or "battle_end" to the listener on the main
 * thread. onTap during phases 1–2 jumps to the phase held in a static field, and release frees the
 * textures.
 */
package com.valvirio.battle.effect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.RepeatTimer;
import com.valvirio.battle.view.BattleGLRenderer;
import com.valvirio.battle.view.EffectEndListener;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationFactory;
import jp.co.bellatix.gl.AnimationPool;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.BitmapTexture;
import jp.co.bellatix.gl.BitmapTextView;
import jp.co.bellatix.gl.GLRotateAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

/**
 * Inherited state used here: view holds the next button, target is the end listener (read directly
 * by BattleEndRunnable), battleUnit receives onFinished, and scale is reset by the constructor.
 */
public class BattleResultView2 extends ScalingTouchButton {
	private static final String BATTLE_LOSE_MESSAGE2 = "battle_lose_message";

	private BitmapTexture background;
	private BitmapTexture fadeOverlay;
	private GLTexture resultTitle;
	/**
	 * Title center taken from the layout, saved in phase 0 before the title is moved to screen
	 * center, and restored in phases 1 and 10; it is null until phase 0 runs.
	 */
	private Point lastCenter;
	/**
	 * Holds the GLTexture stars built in setEndEffect; they are attached to starLayer only in
	 * phase 3 on a win, and the list is cleared in release.
	 */
	private ArrayList stars;
	private GLTexture starLayer;
	private GLTexture fieldLine1;
	private GLTexture fieldLine2;
	private GLTexture fieldLine3;
	private BitmapTextView gpLabel;
	private BitmapTextView expLabel;
	private BitmapTextView totalExpLabel;

	private boolean isWin;

	/**
	 * Step selector for onHold: 0 to 6 and 10 have branches, and -1 marks the end, after which
	 * only the final else runs.
	 */
	private int phase;

	/**
	 * True when the result map has no "lvUp" entry; it decides both the black overlay in phase 5
	 * and which event phase 6 posts.
	 */
	private boolean noLevelUp = false;

	private GLTexture itemView;

	private GLTexture itemTicket1;

	private GLTexture itemViewSub;

	private GLTexture itemTicket3;

	private BitmapTextView loseLabel;

	/**
	 * Starts with an empty rect; the real size comes from setViewRect in setEndEffect, which must
	 * run before the timer drives onHold.
	 */
	public BattleResultView2(RepeatTimer timer, EffectEndListener target2) {
		super(new Rect(), timer, target2);
		scale = 1.0f;
	}
	
	/**
	 * With no target nothing is posted, because BattleEndRunnable would call target.onComplete
	 * without a check.
	 */
	private void postEndEvent(boolean levelUp) {
		if (target == null)
			return;

		// Posting to the main looper makes onComplete run on the main thread, whatever thread
		// reached phase 6.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new BattleEndRunnable(this, levelUp));

	}

	/**
	 * Forces phase 5 from any phase, so the next onHold tick starts the exit animation; the next
	 * button is hidden so it cannot be pressed twice.
	 */
	@Override
	public void onFinished() {
		phase = 5;
		view.setIndex(View.INVISIBLE);
		
		if (battleUnit != null)
			battleUnit.onFinished();
	}

	/**
	 * Taps only count in phases 1 and 2, while the title is still settling or the lines have not
	 * yet started.
	 */
	@Override
	public void onTap(RepeatTimer timer) {
		// phase becomes the value of the static field as it stands, and onHold runs at once with
		// the same timer, so that branch executes now and its delay is handed to the timer.
		if (phase > 0) {
			if (phase < 3) {
				phase = APKExpansionFilesDownloaderActivitya.tapPhase;
				onHold(timer);
			}
		}
	}

	/**
	 * Requires a non-null hashMap; when "exp" is present, "playerExp" and "nextExp" must also be
	 * present as Integers, or the unboxing casts fail.
	 */
	public void setEndEffect(TutorialLayout layout, boolean isWin,
			HashMap hashMap, int totalGP, boolean isTicket1, boolean isTicket3) {
		GlUtils.logInfo("BattleView", "Set EndEffect");

		Context context = RootViewController.getAppContext();
		Rect rect = RootViewController.getScreenRect();
		setViewRect(0, 0, rect.width(), rect.height());

		this.isWin = isWin;

		phase = 0;

		// A zero-length alpha animation from 0 to 0 with fill-after holds its views invisible at
		// once; this one instance is shared by the background, title, field lines and lose label
		// until each phase gives them their own animation.
		AlphaAnimation2 ani = new AlphaAnimation2(0, 0);
		ani.setDuration(0);
		ani.setFillAfter(true);

		// 背景は初期透明
		try {
			// A single-pixel bitmap in argb(255, 0, 0, 51) is stretched over the whole view; if
			// creation throws, the exception is swallowed and background is neither set nor added.
			background = new BitmapTexture(GlUtils
					.createSinglePixelBitmap(Color.argb(255, 0, 0, 51)), true);
			background.setViewRect(0, 0, getBoundsRect().width(), getBoundsRect()
					.height());
			background.startAnimation(ani);

			addView2(background);

		} catch (Exception e) {
		}

		if (this.isWin) {
			resultTitle = layout.createGlImage("win1");

		} else {
			resultTitle = layout.createGlImage("lose");

		}
		resultTitle.startAnimation(ani);

		addView2(resultTitle);

		// ランダムで星をまき散らす
		{
			stars = new ArrayList();

			// Star positions are drawn from starLayerRandomRect, and sizes come from the two size
			// rects in the layout.
			Rect randomRect = layout.getBounds("starLayerRandomRect");

			Rect normalSize = layout.getBounds("starLayerNormalSize");
			Rect bigSize = layout.getBounds("starLayerBigSize");

			float w = 0, h = 0;

			// Creates 19 stars (i from 0 through 18); only index 12 takes the big size.
			for (int i = 0; i <= 18; i++) {

				int current_w, current_h;
				if (i == 12) {
					current_w = bigSize.width();
					current_h = bigSize.height();
				} else {
					current_w = normalSize.width();
					current_h = normalSize.height();
				}

				// Math.random() lies in [0, 1), so x lies in [left, left + width); for example,
				// left 40, width 200 and a draw of 0.25 give 90, and the value is truncated to an
				// int at placement.
				float x = (float) ((Math.abs(Math.random()) * randomRect.width())
						+ randomRect.left);
				float y = (float) (Math.abs(Math.random())
						* randomRect.height() + randomRect.top);
				GLTexture star;
				try {
					star = new GLTexture("hunt_effect4.png");
					star.setPositionAndScale((float) (int) x, (float) (int) y,
							current_w, current_h);

					stars.add(star);

				} catch (Exception e) {
				}
				if (x + current_w != w) {
					w = current_w * x;
				}
				if (y + current_h > h) {
					h = current_h * y;
				}
			}

			// starLayer is sized from the w and h left by the loop; the stars are only added to it
			// in phase 3.
			starLayer = new GLTexture(new Rect(0, 0, (int) w, (int) h));

			addView2(starLayer);

		}

		// The next button stays invisible until phase 3 makes it visible, and onFinished hides it
		// again.
		view = layout.createGlImage("next_button");
		view.setIndex(View.INVISIBLE);
		addView2(view);

		// GP、EXP
		fieldLine1 = layout.createGlImage("field_line1");
		fieldLine1.startAnimation(ani);
		gpLabel = new BitmapTextView(context);
		gpLabel.setBoundsRect(layout.getBounds("field_gp_label"));
		gpLabel.setGravity(Gravity.RIGHT);
		gpLabel.setSingleText(String.format("%d ", totalGP), layout
				.createTextPaint("field_gp_label"));
		fieldLine1.addView2(gpLabel);

		fieldLine2 = layout.createGlImage("field_line2");
		fieldLine2.startAnimation(ani);
		

		// Only the presence of the "lvUp" key matters; its value is never read.
		noLevelUp = (hashMap.get("lvUp") == null) ? true : false;
		int getExp = 0, playerExp = 0, nextExp = 0;
		if (hashMap.get("exp") != null) {
			getExp = (Integer) hashMap.get("exp");
			playerExp = (Integer) hashMap.get("playerExp");
			nextExp = (Integer) hashMap.get("nextExp");
		}

		// Example: exp 50 and playerExp 150 give beforeExp 100, and nextExp 200 makes the total
		// label "300 "; with no "exp" key all three values stay 0, nextExp 0 takes the "-" branch,
		// and the gained-EXP label shows "0 ".
		int beforeExp = playerExp - getExp;
		expLabel = new BitmapTextView(context);
		expLabel.setBoundsRect(layout.getBounds("field_get_exp_label"));
		expLabel.setGravity(Gravity.RIGHT);
		expLabel.setSingleText(String.format("%d ", getExp), layout
				.createTextPaint("field_get_exp_label"));
		fieldLine2.addView2(expLabel);

		String totalExp;
		if (nextExp <= 0) {
			totalExp = "-";
		} else {
			totalExp = String.format("%d ", beforeExp + nextExp);
		}
		totalExpLabel = new BitmapTextView(context);
		totalExpLabel.setBoundsRect(layout.getBounds("field_total_exp_label"));
		totalExpLabel.setGravity(Gravity.CENTER);
		totalExpLabel.setSingleText(totalExp, layout
				.createTextPaint("field_total_exp_label"));
		fieldLine2.addView2(totalExpLabel);

		fieldLine3 = layout.createGlImage("field_line3");
		fieldLine3.startAnimation(ani);

		itemView = layout.createGlImage("field_item_view");
		itemView.setIndex(View.GONE);

		itemViewSub = layout.createGlImage("field_item_view");
		// Moves the second item frame to the right by 1.2 widths from its own center; for example,
		// centerX 100 and width 50 give 160.
		itemViewSub.setPositionInt(
				(int) (itemViewSub.getBoundsRect().centerX() + (itemViewSub.getBoundsRect().width() * 1.2f)),
				itemViewSub.getBoundsRect().centerY());
		itemViewSub.setIndex(View.GONE);

		// Counts the placed tickets, so ticket 3 can tell whether ticket 1 already uses itemView.
		int viewIndex = 0;
		// Ticket 1 is placed when isTicket1 is set.
		if (isTicket1) {
			itemTicket1 = layout.createGlImage("field_item");
			itemTicket1.loadFile("ticket1.png", itemTicket1.getBoundsRect());
			itemView.addView2(itemTicket1);
			fieldLine3.addView2(itemView);
			viewIndex = 1;
		}
		// Ticket 3 goes into itemViewSub beside ticket 1, or into itemView when it is alone.
		if (isTicket3) {
			if (viewIndex > 0) {
				itemTicket3 = layout.createGlImage("field_item");
				itemTicket3.loadFile("ticket3.png", layout
						.getBounds("field_item"));
				itemViewSub.addView2(itemTicket3);
				fieldLine3.addView2(itemViewSub);
			} else {
				itemTicket3 = layout.createGlImage("field_item");
				itemTicket3.loadFile("ticket3.png", layout
						.getBounds("field_item"));
				itemView.addView2(itemTicket3);
				fieldLine3.addView2(itemView);
			}
			viewIndex++;
		}

		// On a win the three lines are attached; on a loss they are never added, and the lose
		// label is shown in their place.
		if (this.isWin) {
			addView2(fieldLine1);
			addView2(fieldLine2);
			if (isTicket1 || isTicket3)
				addView2(fieldLine3);
			else {
				// INVISIBLE makes getIndex non-zero (Android's VISIBLE is 0), so phase 2 skips the
				// third line's animation and uses the shorter loss delay.
				fieldLine3.setIndex(View.INVISIBLE);
			}
		} else {
			loseLabel = new BitmapTextView(context);
			loseLabel.setBoundsRect(layout.getBounds("field_lose_label"));
			loseLabel.setGravity(Gravity.CENTER);
			// Color.alpha(0) evaluates to 0, a fully transparent color, so the text stays hidden
			// until phase 2 or phase 10 sets it to white.
			loseLabel.setTextColor(Color.alpha(0));
			loseLabel.setSingleText(LocalizedStrings.get(BATTLE_LOSE_MESSAGE2),
					layout.createTextPaint("field_lose_label"));
			loseLabel
					.setText(LocalizedStrings.get(BATTLE_LOSE_MESSAGE2), layout
							.createTextPaint("field_lose_label"),
							BitmapTextView.NONE);
			loseLabel.startAnimation(ani);
			addView2(loseLabel);

		}

	}

	@Override
	public void onHold(RepeatTimer timer) {
		// The renderer's enabled flag gates every step of the sequence.
		BattleGLRenderer root = (BattleGLRenderer) this.getRootView2();

		// While the renderer is missing or disabled, the step is retried every 50 ms without
		// changing phase; with a null timer the step runs anyway.
		if ((root == null || !root.getEnabled()) && timer != null) {
			timer.delayNext(50);
			return;
		}

		// Delay is in seconds, converted to milliseconds when the next tick is scheduled at the
		// end.
		float delay = 1.0f;

		// Phase 0 fades the backdrop to 0.8 over 1000 ms and fades the centered title to half
		// alpha over 300 ms after a 50 ms offset; the next tick comes 350 ms later.
		if (phase == 0) {

			AlphaAnimation2 ani = new AlphaAnimation2(0f, 0.8f);
			ani.setDuration(1000);
			ani.setFillAfter(true);

			background.startAnimation(ani);

			Rect windowRect = getBoundsRect();

			// Saved before setPositionInt moves the title, because phases 1 and 10 put it back
			// here.
			lastCenter = new Point(resultTitle.getBoundsRect().centerX(),
					resultTitle.getBoundsRect().centerY());

			resultTitle.setPositionInt(windowRect.width() / 2, windowRect
					.height() / 2);

			ani = new AlphaAnimation2(0f, 0.5f);
			ani.setDuration(300);
			ani.setStartOffset(50);
			ani.setFillAfter(true);

			resultTitle.startAnimation(ani);

			delay = 0.35f;
			phase++;

		} else if (phase == 1) {
			// Read before the title is moved back, so it still holds the centered rect that the
			// slide starts from.
			Rect startRect = resultTitle.getBoundsRect();

			resultTitle.setAlpha(1);
			resultTitle.setPositionInt(lastCenter.x, lastCenter.y);

			AnimationSet2 aniSet = new AnimationSet2();

			// The first and third arguments are the offset from the restored rect back to the
			// centered one, and both end values are 0, so the title glides to lastCenter over 500
			// ms while its alpha rises from 0.5 to 1.
			TranslateSprite tra = new TranslateSprite(startRect.left
					- resultTitle.getBoundsRect().left, 0, startRect.top
					- resultTitle.getBoundsRect().top, 0);
			AlphaAnimation2 alp = new AlphaAnimation2(0.5f, 1.0f);
			tra.setDuration(500);
			alp.setDuration(500);

			tra.setInterpolator(new DecelerateInterpolator());

			aniSet.addAnimation(tra);
			aniSet.addAnimation(alp);

			aniSet.setFillAfter(true);
			resultTitle.startAnimation(aniSet);

			delay = 0.5f;
			phase++;

		} else if (phase == 2) {
			AnimationSet2 animationSet = new AnimationSet2();
			TranslateSprite tra2 = new TranslateSprite(fieldLine1.getBoundsRect().left, 0, 0, 0);
			AlphaAnimation2 alp2 = new AlphaAnimation2(0, 1);
			tra2.setDuration(300);
			alp2.setDuration(300);
			tra2.setFillAfter(true);
			alp2.setFillAfter(true);
			tra2.setInterpolator(new DecelerateInterpolator());
			animationSet.addAnimation(tra2);
			animationSet.addAnimation(alp2);
			fieldLine1.startAnimation(animationSet);
			
			animationSet = new AnimationSet2();
			tra2 = new TranslateSprite(fieldLine2.getBoundsRect().left, 0, 0, 0);
			alp2 = new AlphaAnimation2(0, 1);
			tra2.setDuration(300);
			alp2.setDuration(300);
			tra2.setFillAfter(true);
			alp2.setFillAfter(true);
			tra2.setInterpolator(new DecelerateInterpolator());
			animationSet.addAnimation(tra2);
			animationSet.addAnimation(alp2);
			animationSet.setStartOffset(100);
			fieldLine2.startAnimation(animationSet);
			
			// The third line is animated only when it is shown (getIndex 0). Its 400 ms offset
			// makes it follow lines 1 (no offset) and 2 (100 ms offset).
			if (fieldLine3.getIndex() == 0) {
				animationSet = new AnimationSet2();
				tra2 = new TranslateSprite(fieldLine3.getBoundsRect().left, 0, 0, 0);
				alp2 = new AlphaAnimation2(0, 1);
				tra2.setDuration(300);
				alp2.setDuration(300);
				tra2.setFillAfter(true);
				alp2.setFillAfter(true);
				tra2.setInterpolator(new DecelerateInterpolator());
				animationSet.addAnimation(tra2);
				animationSet.addAnimation(alp2);
				animationSet.setStartOffset(400);
				fieldLine3.startAnimation(animationSet);
				
			}
			
			// Both item frames were GONE since setEndEffect; each now gets an AnimationPool
			// holding a zero-alpha step first, then a set that scales from 5x to 1x about its
			// center while fading in.
			itemViewSub.setIndex(View.VISIBLE);
			
			AnimationPool aniPoo = new AnimationPool(itemViewSub);
			AlphaAnimation2 ani = new AlphaAnimation2(0, 0);
			ani.setDuration(500);
			animationSet = new AnimationSet2();
			GLScaleAnimation scaleAni = new GLScaleAnimation(5, 1, 5, 1, GLScaleAnimation.relativeToSelf, 0.5f, GLScaleAnimation.relativeToSelf, 0.5f);
			scaleAni.setDuration(500);
			scaleAni.setFillAfter(true);
			alp2 = new AlphaAnimation2(0, 1);
			alp2.setDuration(250);
			alp2.setFillAfter(true);
			animationSet.addAnimation(scaleAni);
			animationSet.addAnimation(alp2);
			aniPoo.addItem(ani, 0);
			aniPoo.addItem(animationSet, 0);
			aniPoo.setMode(1);
			aniPoo.startFirst();
			
			itemView.setIndex(View.VISIBLE);
	
			// Here the pivot is half the frame's width and height in pixels, and the zero-alpha
			// step lasts 750 ms instead of 500.
			aniPoo = new AnimationPool(itemView);
			ani = new AlphaAnimation2(0, 0);
			ani.setDuration(750);
			animationSet = new AnimationSet2();
			scaleAni = new GLScaleAnimation(5, 1, 5, 1, itemView.getBoundsRect().width() / 2, itemView.getBoundsRect().height() / 2);
			scaleAni.setDuration(500);
			scaleAni.setFillAfter(true);
			scaleAni.setInterpolator(new DecelerateInterpolator());
			alp2 = new AlphaAnimation2(0, 1);
			alp2.setDuration(500);
			alp2.setFillAfter(true);
			animationSet.addAnimation(scaleAni);
			animationSet.addAnimation(alp2);
			aniPoo.addItem(ani, 0);
			aniPoo.addItem(animationSet, 0);
			aniPoo.setMode(0);
			aniPoo.startFirst();
			

			// The lose label turns white and grows from 0.2x to full size with a fade-in over 300
			// ms.
			if (loseLabel != null) {
				loseLabel.setTextColor(Color.WHITE);

				animationSet = new AnimationSet2();
				GLScaleAnimation gle = new GLScaleAnimation(0.2f, 1, 0.2f, 1,
						loseLabel.getBoundsRect().width() / 2, loseLabel
								.getBoundsRect().height() / 2);
				AlphaAnimation2 alp = new AlphaAnimation2(0.0f, 1.0f);
				gle.setDuration(300);
				alp.setDuration(300);

				gle.setFillAfter(true);
				alp.setFillAfter(true);

				gle.setInterpolator(new DecelerateInterpolator());

				animationSet.addAnimation(gle);
				animationSet.addAnimation(alp);

				loseLabel.startAnimation(animationSet);
			}

			delay = 1;

			// The initial 1 s is always overwritten: a win waits 0.1 s, while a loss waits 1.5 s
			// when the third line is visible and 1 s otherwise.
			if (isWin) {
				delay = 0.1f;
			} else {
				if (fieldLine3.getIndex() == 0)
					delay = 1.5f;
				else
					delay = 1;
			}
			phase++;
		} else if (phase == 3) {
			// Stars only animate on a win, but the next button is shown in both cases.
			if (isWin) {
				for (int i = 0; i < 18; i++) {
					// Indices 12 and above get 1.5, and the value only shortens the pulse
					// duration.
					float starScale = i >= 12 ? 1.5f : 1.0f;
					GLTexture star = (GLTexture) stars.get(i);
					starLayer.addView2(star);
					Rect starRect = star.getBoundsRect();

					AnimationSet2 starSet = new AnimationSet2();
					AlphaAnimation2 blink = new AlphaAnimation2(0, 1);
					blink.setDuration(1500);
					blink.setRepeatCount(-1.0f);
					blink.setRepeatMode(2);
					blink.setInterpolator(new LinearInterpolator());
					starSet.addAnimation(blink);

					GLScaleAnimation pulse = new GLScaleAnimation(0.1f, 1, 0.1f, 1,
							starRect.width() / 2, starRect.height() / 2);
					// The cast truncates, so the duration is 999 ms for 1.0 and 998 ms for 1.5
					// (from 998.5).
					pulse.setDuration((long) (1000 - starScale));
					pulse.setRepeatCount(-1.0f);
					pulse.setRepeatMode(2);
					pulse.setInterpolator(new LinearInterpolator());
					starSet.addAnimation(pulse);

					GLRotateAnimation spin = new GLRotateAnimation(-720, 0, 1, 0.5f, 1, 0.5f);
					spin.setDuration(3000);
					spin.setRepeatCount(-1.0f);
					spin.setInterpolator(new LinearInterpolator());
					starSet.addAnimation(spin);

					star.startAnimation(starSet, i * 0 * System.currentTimeMillis());
				}
			}
			view.setIndex(View.VISIBLE);
			phase++;
			delay = 1.0f;
		} else if (phase == 4) {
			// Polls every 100 ms without changing phase; within this class only onFinished moves
			// the sequence on, by setting phase 5.
			delay = 0.1f;
		} else if (phase == 5) {
			// GP，EXP等
			TranslateSprite tra2 = new TranslateSprite(
					0, (0 + -1 * fieldLine1.getBoundsRect().width() )/2,
					0, 0);
			// The slide's second argument is minus half the line width; for example, width 400
			// gives (0 - 400) / 2 = -200.
			tra2.setDuration(300);
			tra2.setFillAfter(true);
			tra2.setInterpolator(new AccelerateInterpolator());
			AlphaAnimation2 alp2 = AnimationFactory.createRotateAnimation(
					fieldLine1, 0.5f, 0);

			
			AnimationSet2 set = new AnimationSet2();
			set.addAnimation(tra2);
			set.addAnimation(alp2);
			set.setFillAfter(true);
			fieldLine1.startAnimation(set);
			
			tra2 = new TranslateSprite(
					0, -1 * fieldLine2.getBoundsRect().width() / 2,
					0, 0);
			tra2.setDuration(300);
			tra2.setStartOffset(100);
			tra2.setFillAfter(true);
			tra2.setInterpolator(new AccelerateInterpolator());
			alp2 = AnimationFactory.createRotateAnimation(fieldLine2,
					0.5f, 0);
			set = new AnimationSet2();
			set.addAnimation(tra2);
			set.addAnimation(alp2);
			set.setFillAfter(true);
			fieldLine2.startAnimation(set);

			tra2 = new TranslateSprite(
					0, (0 + -1 * fieldLine3.getBoundsRect().width() )/2,
					0, 0);
			tra2.setDuration(300);
			tra2.setStartOffset(400);
			tra2.setFillAfter(true);
			tra2.setInterpolator(new AccelerateInterpolator());
			alp2 = AnimationFactory.createRotateAnimation(fieldLine3,
					0.5f, 0);
			set = new AnimationSet2();
			set.addAnimation(tra2);
			set.addAnimation(alp2);
			set.setFillAfter(true);
			fieldLine3.startAnimation(set);

			// One 300 ms fade from 1 to 0 is shared by the star layer and the title.
			alp2 = new AlphaAnimation2(1f, 0f);

			alp2.setDuration(300);
			alp2.setFillAfter(true);
			starLayer.startAnimation(alp2);
			resultTitle.startAnimation(alp2);

			// The black overlay is created and faded in over 250 ms only when "lvUp" was present,
			// which is also the case where phase 6 reports "battle_lvup".
			if (!noLevelUp) {
				// 画面を暗くする
				try {
					fadeOverlay = new BitmapTexture(GlUtils
							.createSinglePixelBitmap(Color.BLACK), true);
					fadeOverlay.setViewRect(0, 0, getBoundsRect().width(),
							getBoundsRect().height());

					addView2(fadeOverlay);
				} catch (Exception e) {
				}
				alp2 = new AlphaAnimation2(0f, 1f);

				alp2.setDuration(250);
				alp2.setFillAfter(true);
				fadeOverlay.startAnimation(alp2);
			}
			phase++;

			// 0.9 s lets the latest slide, with a 400 ms offset and 300 ms duration, end at 700 ms
			// before the event is posted.
			delay = 0.9f;
		} else if (phase == 6) {
			// A present "lvUp" key makes the argument true, so the listener receives
			// "battle_lvup"; otherwise it receives "battle_end".
			postEndEvent(!noLevelUp);

			// -1 matches no branch, so later ticks only wait 1 s each and the event is never
			// posted twice.
			phase = -1;

			delay = 1;
		} else if (phase == 10) {
			// Snaps to the settled state: backdrop at 0.8, title back at lastCenter at full alpha,
			// line animations stopped and the lose label white; lastCenter comes from phase 0,
			// which has run when onTap leads here.
			AlphaAnimation2 ani = new AlphaAnimation2(0.8f, 0.8f);
			ani.setDuration(0);
			ani.setFillAfter(true);
			background.startAnimation(ani);

			resultTitle.stopAnimation();
			resultTitle.setPositionInt(lastCenter.x, lastCenter.y);
			resultTitle.setAlpha(1.0f);
			
			itemView.setIndex(View.VISIBLE);
			itemView.scaleAround(1, 1, itemView.getBoundsRect().width() / 2, itemView.getBoundsRect().height() / 2);
			itemView.setAlpha(1.0f);
			
			
			fieldLine1.stopAnimation();
			fieldLine2.stopAnimation();
			fieldLine3.stopAnimation();
			itemView.stopAnimation();
			itemViewSub.stopAnimation();

			if (loseLabel != null) {
				loseLabel.setTextColor(Color.WHITE);

				AlphaAnimation2 gle = new AlphaAnimation2(1.0f, 1.0f);
				gle.setDuration(0);
				gle.setFillAfter(true);
				loseLabel.startAnimation(gle);
			}

			// Resumes at phase 3 after 100 ms, so the stars and the next button still appear.
			phase = 3;
			delay = 0.1f;
		} else {
			delay = 1.0f;
		}

		// A null timer gets no next tick; otherwise, for example, a delay of 0.35 becomes 350 ms.
		if (timer != null) {
			timer.delayNext((long) (delay * 1000));
		}
	}

	/**
	 * Releases the child textures this class created, then drops all references, so none of the
	 * phase branches can run after release.
	 */
	@Override
	public void release() {
		if (stars != null) {
			stars.clear();
			stars = null;
		}

		if (view != null)
			view.release();
		
		if (itemView != null)
			itemView.release();
		
		if (itemViewSub != null)
			itemViewSub.release();
		
		if (resultTitle != null)
			resultTitle.release();
		
		if (starLayer != null)
			starLayer.release();
		
		if (fieldLine1 != null)
			fieldLine1.release();
		
		if (fieldLine2 != null)
			fieldLine2.release();
		
		if (fieldLine3 != null)
			fieldLine3.release();
		
		if (itemTicket1 != null)
			itemTicket1.release();
		
		if (itemTicket3 != null)
			itemTicket3.release();

		view = null;
		itemView = null;
		itemViewSub = null;
		background = null;
		fadeOverlay = null;
		resultTitle = null;
		starLayer = null;
		fieldLine1 = null;
		fieldLine2 = null;
		fieldLine3 = null;
		gpLabel = null;
		expLabel = null;
		totalExpLabel = null;
		itemTicket1 = null;
		itemTicket3 = null;
		loseLabel = null;
		
		// The superclass release comes last, after this class's own views are freed.
		super.release();
	}
}
