/*
 * Runs a full-screen level-up presentation as a state machine that advances one step per call.
 * setup builds every sprite, most of them hidden, over a black backdrop and plays a sound effect.
 * Each onHold call then runs the step for the current state, moves state on and asks the timer to
 * call again after a delay set by that step. States 0 to 3 play the intro, and state 4 turns on
 * the next button. A tap during 1 to 3 jumps to 5, which snaps everything to its end look and
 * returns to 4. onFinished selects 6, the exit animation, and 7 then posts BattleEndTask to the
 * main thread to report "battle_end" to target.
 */
package com.valvirio.battle.effect;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.valvirio.animation.RepeatTimer;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.view.EffectEndListener;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.AnimationFactory;
import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLRotateAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLNumberView;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

public class LevelUpView extends ScalingTouchButton {
	/**
	 * Opaque black, turned into a single-pixel bitmap that is stretched over the whole screen as
	 * the backdrop.
	 */
	private static final int BG_COLOR = 0xFF000000;
	/**
	 * Passed to AnimationFactory.createRotateAnimation for the backdrop in the exit step, state 6.
	 */
	private static final float BG_SCALING = 1.4f;
	/**
	 * Number of twinkle sprites state 2 creates, provided a twinkle fits inside twinkleView.
	 */
	private static final int TWINKLE_COUNT = 30;
	/**
	 * Modulus for each twinkle's random start offset, so the twinkles start at scattered times
	 * instead of in sync.
	 */
	private static final int TWINKLE_DELAY = 2000;
	private GLTexture background;
	private GLTexture upBurst1;
	private GLTexture upBurst2;
	private GLTexture upFrame;
	private GLTexture upGradation;
	private GLTexture playerLevel;
	private GLTexture twinkleView;
	/**
	 * Holds the twinkle sprites made in state 2; release clears the list and sets it back to null.
	 */
	private ArrayList twinkles;
	private GLTexture line1;
	private GLTexture line2;
	private GLTexture line3;
	private GLTexture levelText;
	private GLNumberView levelOriginal;
	private GLTexture levelArrow;
	private GLNumberView levelGrow;
	private GLTexture friendText;
	private GLNumberView friendOriginal;
	private GLTexture friendArrow;
	private GLNumberView friendGrow;
	private GLTexture guardianText;
	private GLNumberView guardianOriginal;
	private GLTexture guardianArrow;
	private GLNumberView guardianGrow;
	private GLTexture battlePoint;
	private GLTexture battleBurst;
	private GLTexture gradationSprite;
	private TutorialLayout resources;
	/**
	 * Step index for onHold: 0 to 3 intro, 4 button shown, 5 skip, 6 exit, 7 notify, and -1 once
	 * notified.
	 */
	private int state;

	/**
	 * コンストラクタ
	 * 
	 * @param timer タイマーオブジェクト
	 * @param listener エフェクト終了リスナー
	 */
	public LevelUpView(RepeatTimer timer, EffectEndListener listener){
		// Starts with an empty rect; setup later sets the real bounds from the screen rect.
		super(new Rect(), timer, listener);
		scale = 1.0f;
	}
	
	/**
	 * Posting through a Handler on the main Looper makes BattleEndTask, and so target.onComplete,
	 * run on the main thread whatever thread the timer calls onHold on.
	 */
	private void postBattleEnd() {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new BattleEndTask(this));
	}

	/*
	 * (非 Javadoc)
	 * @see com.valvirio.battle.effect.ScalingTouchButton#onFinished()
	 */
	@Override
	public void onFinished() {
		// State 6 makes the next onHold play the exit animation; the button gets index 4 again, as
		// it had in setup.
		state = 6;
		view.setIndex(4);
		if (battleUnit != null) {
			battleUnit.onFinished();
		}
	}

	/*
	 * (非 Javadoc)
	 * @see com.valvirio.battle.effect.ScalingTouchButton#onTap(com.valvirio.animation.RepeatTimer)
	 */
	@Override
	public void onTap(RepeatTimer timer) {
		// Only taps during intro steps 1 to 3 skip ahead. State 0, before anything has run, and
		// every later state ignore the tap. onHold runs at once with state 5.
		if (state > 0 && state <= 3) {
			state = 5;
			onHold(timer);
		}
	}

	/**
	 * アニメーション設定
	 * 
	 * @param resources sprite source for the level-up parts
	 * @param data level, friend and card limit values
	 */
	@SuppressWarnings("unchecked")
	public void setup(TutorialLayout resources, HashMap data) {
		// The same screen rect bounds both this view and the backdrop.
		Rect damageRect = RootViewController.getScreenRect();
		setBoundsRect(damageRect);
		this.resources = resources;
		// A zero-length 0 to 0 alpha animation with fill-after keeps a view invisible until a
		// later animation replaces it. This one instance is shared by the backdrop and the three
		// info lines.
		AlphaAnimation2 alphaA = new AlphaAnimation2(0.0f, 0.0f);
		alphaA.setDuration(0);
		alphaA.setFillAfter(true);
		// Resetting state makes the first onHold after setup start the intro at step 0.
		state = 0;
		// If building the backdrop throws, the error is logged and setup goes on without adding
		// it.
		try {
			background = new GLTexture(GlUtils.createSinglePixelBitmap(BG_COLOR));
			background.setBoundsRect(damageRect);
			background.startAnimation(alphaA);
			addView2(background);
		} catch (Exception e) {
			GlUtils.logError(getClass().getSimpleName(), e);
		}
		// The burst, frame, gradation and level banner start at alpha 0; each is set to 1 when its
		// intro step runs.
		upBurst1 = resources.createGlImage("player_levelup_up1");
		upBurst1.setAlpha(0.0f);
		addView2(upBurst1);
		upBurst2 = resources.createGlImage("player_levelup_up2");
		upBurst2.setAlpha(0.0f);
		addView2(upBurst2);
		upFrame = resources.createGlImage("player_levelup_up_frame");
		upFrame.setAlpha(0.0f);
		addView2(upFrame);
		upGradation = resources.createGlImage("player_levelup_up_gradation");
		upGradation.setAlpha(0.0f);
		addView2(upGradation);
		playerLevel = resources.createGlImage("player_levelup_player_level");
		playerLevel.setAlpha(0.0f);
		addView2(playerLevel);
		// Left visible, since it only serves as the area where state 2 adds its twinkles.
		twinkleView = resources.createGlImage("player_levelup_twinkle_view");
		addView2(twinkleView);
		line1 = resources.createGlImage("player_levelup_line1");
		line1.startAnimation(alphaA);
		addView2(line1);
		// line2 is built like the other lines but is added to this view only when one of the
		// branches below fills it.
		line2 = resources.createGlImage("player_levelup_line2");
		line2.startAnimation(alphaA);
		line3 = resources.createGlImage("player_levelup_line3");
		line3.startAnimation(alphaA);
		addView2(line3);
		levelText = resources.createGlImage("player_levelup_level");
		line1.addView2(levelText);
		// "lvUp" is the new level; the original number shows the level before it, both zero
		// padded to three digits, for example 7 becomes "006" -> "007".
		Integer lvUp = (Integer)data.get("lvUp");
		// A missing "lvUp" counts as 0, which shows "-01" as the old level and "000" as the new
		// one.
		if (lvUp == null) {
			lvUp = 0;
		}
		levelOriginal = resources.createGlSprite("player_levelup_level_original_number");
		levelOriginal.setValue(String.format("%03d", lvUp - 1));
		line1.addView2(levelOriginal);
		levelArrow = resources.createGlImage("player_levelup_level_arrow");
		line1.addView2(levelArrow);
		levelGrow = resources.createGlSprite("player_levelup_level_grow_number");
		levelGrow.setValue(String.format("%03d", lvUp));
		line1.addView2(levelGrow);
		// "friendLimit" wins over "cardLimit", so only one kind of second line is ever shown; if
		// neither key is present, line2 is never attached.
		if (data.get("friendLimit") != null) {
			friendText = resources.createGlImage("player_levelup_friend");
			line2.addView2(friendText);
			int friendMax = 0;
			// With no "beforeFriendMax" the old value shows as "000".
			if (data.get("beforeFriendMax") != null) {
				friendMax = (Integer)data.get("beforeFriendMax");
			}
			friendOriginal = resources.createGlSprite("player_levelup_friend_original_number");
			friendOriginal.setValue(String.format("%03d", friendMax));
			line2.addView2(friendOriginal);
			friendArrow = resources.createGlImage("player_levelup_friend_arrow");
			line2.addView2(friendArrow);
			friendMax = (Integer)data.get("friendLimit");
			GLNumberView friendGrowNumber = resources.createGlSprite("player_levelup_friend_grow_number");
			friendGrowNumber.setValue(String.format("%03d", friendMax));
			line2.addView2(friendGrowNumber);
			addView2(line2);
		} else if (data.get("cardLimit") != null) {
			GLTexture cardText = resources.createGlImage("player_levelup_guardian");
			line2.addView2(cardText);
			int cardLvUp = 0;
			if (data.get("beforeCardMax") != null) {
				cardLvUp = (Integer)data.get("beforeCardMax");
			}
			GLNumberView cardOriginal = resources.createGlSprite("player_levelup_guardian_original_number");
			cardOriginal.setValue(String.format("%03d", cardLvUp));
			line2.addView2(cardOriginal);
			GLTexture cardArrow = resources.createGlImage("player_levelup_guardian_arrow");
			line2.addView2(cardArrow);
			cardLvUp = (Integer)data.get("cardLimit");
			GLNumberView cardGrow = resources.createGlSprite("player_levelup_guardian_grow_number");
			cardGrow.setValue(String.format("%03d", cardLvUp));
			line2.addView2(cardGrow);
			addView2(line2);
		}
		battlePoint = resources.createGlImage("player_levelup_battle_point");
		line3.addView2(battlePoint);
		// The inherited view field becomes the next button; setup gives it index 4, and state 4
		// later switches it to index 0.
		view = resources.createGlImage("next_button");
		addView2(view);
		view.setIndex(4);
		SoundManager.getInstance().playSe("SE13");
	}

	/*
	 * (非 Javadoc)
	 * @see com.valvirio.battle.effect.ScalingTouchButton#onHold(com.valvirio.animation.RepeatTimer)
	 */
	@Override
	public void onHold(RepeatTimer timer) {
		// runs one step of the level-up sequence and schedules the next one
		float time = 1;
		// Step 0: the backdrop fades to 0.4 over 500 ms. The banner fades in and slides up from
		// one banner height below its place over 800 ms, starting 500 ms from now. The next step
		// follows after 1300 ms.
		if (state == 0) {
			AlphaAnimation2 alphaA = new AlphaAnimation2(0.0f,0.4f);
			alphaA.setDuration(500);
			alphaA.setFillAfter(true);
			background.startAnimation(alphaA);
			AnimationSet2 animationGroup = new AnimationSet2();
			AlphaAnimation2 alpha = new AlphaAnimation2(0.0f,1.0f);
			alpha.setDuration(500);
			animationGroup.addAnimation(alpha);
			TranslateSprite translate = new TranslateSprite(0,0,playerLevel.getBoundsRect().height(),0);
			translate.setDuration(800);
			animationGroup.addAnimation(translate);
			animationGroup.setFillAfter(true);
			playerLevel.setAlpha(1.0f);
			playerLevel.startAnimation(animationGroup, System.currentTimeMillis() + 500);
			time = 1.3f;
			state += 1;
		} else if (state == 1) {
			// Step 1: the first burst grows from 10% to full size about its centre in 300 ms. The
			// frame grows from 10% to 140% between 200 and 400 ms and fades out between 300 and
			// 400 ms. The next step follows after 400 ms.
			Rect center = upBurst1.getBoundsRect();
			GLScaleAnimation scale = new GLScaleAnimation(0.1f,1.0f,0.1f,1.0f,center.width()/2,center.height()/2);
			scale.setDuration(300);
			scale.setFillAfter(true);
			upBurst1.setAlpha(1.0f);
			upBurst1.startAnimation(scale);
			try {
				// A texture the size of the burst is loaded and nested in the second burst. It
				// blinks once, 0 to 1 over 150 ms with one repeat in mode 2, starting 300 ms from
				// now, once the first burst has finished growing.
				battleBurst = new GLTexture("battle_lvup_up2.png");
				battleBurst.setViewRect(0, 0, center.width(), center.height());
				upBurst2.setAlpha(1.0f);
				upBurst2.addView2(battleBurst);
				upBurst2.stopAnimation();
			} catch (Exception e) {
				GlUtils.logError(getClass().getSimpleName(), e);
			}
			AlphaAnimation2 alpha = new AlphaAnimation2(0.0f,1.0f);
			alpha.setDuration(150);
			alpha.setFillAfter(true);
			alpha.setRepeatCount(1.0f);
			alpha.setRepeatMode(2);
			battleBurst.startAnimation(alpha, System.currentTimeMillis() + 300);
			Rect pivot = upFrame.getBoundsRect();
			AnimationSet2 animationGroup = new AnimationSet2();
			GLScaleAnimation alphaAndScale = new GLScaleAnimation(0.1f,1.4f,0.1f,1.4f,pivot.width()/2,pivot.height()/2);
			alphaAndScale.setDuration(200);
			alphaAndScale.setStartOffset(200);
			animationGroup.addAnimation(alphaAndScale);
			alpha = new AlphaAnimation2(1.0f,0.0f);
			alpha.setDuration(100);
			alpha.setStartOffset(300);
			animationGroup.addAnimation(alpha);
			animationGroup.setFillAfter(true);
			upFrame.setAlpha(1.0f);
			upFrame.startAnimation(animationGroup);
			time = 0.4f;
			state += 1;
		} else if (state == 2) {
			upGradation.setAlpha(1.0f);
			// Step 2: the rect is rewritten to keep its size but sit just above the origin. For
			// example, 200 by 100 becomes left 0, top -100, right 200, bottom 0.
			Rect drawRect = upGradation.getBoundsRect();
			final int w = drawRect.width();
			final int h = drawRect.height();
			drawRect.left = 0;
			drawRect.top = 0 - h;
			drawRect.right = drawRect.left + w;
			drawRect.bottom = drawRect.top + h;
			try {
				gradationSprite = new GLTexture("battle_lvup_up_gradation.png");
				gradationSprite.setBoundsRect(drawRect);
				upGradation.addView2(gradationSprite);
			} catch (Exception e) {
				GlUtils.logError(getClass().getSimpleName(), e);
			}
			AnimationSet2 animationGroup = new AnimationSet2();
			// The gradation moves up by its own height over 1000 ms, then fades from 0.6 to 0
			// between 1000 and 1500 ms.
			TranslateSprite translate = new TranslateSprite(0,0,0,0-drawRect.height());
			translate.setDuration(1000);
			animationGroup.addAnimation(translate);
			AlphaAnimation2 aplha = new AlphaAnimation2(0.6f,0.0f);
			aplha.setDuration(500);
			aplha.setStartOffset(1000);
			animationGroup.addAnimation(aplha);
			animationGroup.setFillAfter(true);
			gradationSprite.startAnimation(animationGroup);
			Rect twinkleRect = twinkleView.getBoundsRect();
			// All twinkles sit under one container the size of twinkleView, so the container's
			// animation moves and fades them together.
			GLTexture root = new GLTexture(twinkleRect);
			twinkleView.addView2(root);
			// A sample twinkle is measured to get the range of top-left positions that keep a
			// twinkle inside the area. For example, a 300 by 200 area and a 20 by 20 sprite give
			// 280 and 180.
			GLTexture child = resources.createGlImage("player_levelup_twinkle");
			Rect twinkleSpriteRect = child.getBoundsRect();
			int randX = twinkleRect.width() - twinkleSpriteRect.width();
			int randY = twinkleRect.height() - twinkleSpriteRect.height();
			// If the sprite does not fit in either direction, no twinkles are made, which also
			// keeps the modulo below from dividing by zero.
			if(randX > 0 && randY > 0) {
				twinkles = new ArrayList();
				for (int i = 0; i < TWINKLE_COUNT; i += 1) {
					int x = ResourceUtil.randomInt() % randX;
					int y = ResourceUtil.randomInt() % randY;
					long dueTime = ResourceUtil.randomInt() % TWINKLE_DELAY;
					child = resources.createGlImage("player_levelup_twinkle");
					twinkleSpriteRect = child.getBoundsRect();
					int twinkleW = twinkleSpriteRect.width();
					int twinkleH = twinkleSpriteRect.height();
					twinkleSpriteRect.left = x;
					twinkleSpriteRect.top = y;
					twinkleSpriteRect.right = x + twinkleW;
					twinkleSpriteRect.bottom = y + twinkleH;
					child.setBoundsRect(twinkleSpriteRect);
					root.addView2(child);
					animationGroup = new AnimationSet2();
					// Each twinkle pulses alpha and scale from 20% to full over 1000 ms per leg,
					// in repeat mode 2 with repeat count -1. It also turns 0 to 180 degrees every
					// 2000 ms, all after its random start offset.
					AlphaAnimation2 alpha = new AlphaAnimation2(0.0f,1.0f);
					alpha.setDuration(1000);
					alpha.setRepeatCount(-1.0f);
					alpha.setRepeatMode(2);
					alpha.setInterpolator(new AccelerateInterpolator());
					GLRotateAnimation rotate = new GLRotateAnimation(0.0f, 180.0f, GLRotateAnimation.relativeToSelf, 0.5f, GLRotateAnimation.relativeToSelf, 0.5f);
					rotate.setDuration(2000);
					rotate.setRepeatCount(-1.0f);
					rotate.setInterpolator(new AccelerateDecelerateInterpolator());
					GLScaleAnimation scale = new GLScaleAnimation(0.2f,1.0f,0.2f,1.0f,twinkleW/2,twinkleH/2);
					scale.setRepeatCount(-1.0f);
					scale.setRepeatMode(2);
					scale.setInterpolator(new AccelerateInterpolator());
					scale.setDuration(1000);
					animationGroup.addAnimation(alpha);
					animationGroup.addAnimation(rotate);
					animationGroup.addAnimation(scale);
					animationGroup.setFillAfter(true);
					animationGroup.setStartOffset(dueTime);
					child.startAnimation(animationGroup);
					twinkles.add(child);
				}
			}
			// The twinkle container fades in over 200 ms and drifts up by its height plus 1.5 over
			// 2000 ms, slowing as it goes. It fades out between 1200 and 2200 ms. The next step
			// follows after 2000 ms.
			animationGroup = new AnimationSet2();
			AlphaAnimation2 alpha = new AlphaAnimation2(0.0f,1.0f);
			alpha.setDuration(200);
			animationGroup.addAnimation(alpha);
			translate = new TranslateSprite(0,0,0,0 - twinkleRect.height() - 1.5f);
			translate.setDuration(2000);
			translate.setInterpolator(new DecelerateInterpolator());
			alpha = new AlphaAnimation2(1.0f,0.0f);
			alpha.setDuration(1000);
			alpha.setStartOffset(1200);
			animationGroup.addAnimation(alpha);
			animationGroup.addAnimation(translate);
			animationGroup.setFillAfter(true);
			root.startAnimation(animationGroup);
			time = 2.0f;
			state += 1;
		} else if (state == 3) {
			// Step 3: each info line slides in from one line width to the right while fading in
			// over 500 ms. The three start 0, 300 and 600 ms apart and share one alpha animation.
			AlphaAnimation2 alpha = new AlphaAnimation2(0.0f,1.0f);
			alpha.setDuration(500);
			Rect lengthRect = line1.getBoundsRect();
			AnimationSet2 animationGroup = new AnimationSet2();
			TranslateSprite translate = new TranslateSprite(lengthRect.width(),0,0,0);
			translate.setDuration(500);
			animationGroup.addAnimation(alpha);
			animationGroup.addAnimation(translate);
			animationGroup.setFillAfter(true);
			line1.startAnimation(animationGroup);
			Rect basePointRect = line2.getBoundsRect();
			translate = new TranslateSprite(basePointRect.width(),0,0,0);
			translate.setDuration(500);
			animationGroup = new AnimationSet2();
			animationGroup.addAnimation(alpha);
			animationGroup.addAnimation(translate);
			animationGroup.setFillAfter(true);
			animationGroup.setStartOffset(300);
			line2.startAnimation(animationGroup);
			basePointRect = line3.getBoundsRect();
			translate = new TranslateSprite(basePointRect.width(),0,0,0);
			translate.setDuration(500);
			animationGroup = new AnimationSet2();
			animationGroup.addAnimation(translate);
			animationGroup.addAnimation(alpha);
			animationGroup.setFillAfter(true);
			animationGroup.setStartOffset(600);
			line3.startAnimation(animationGroup);
			time = 2.0f;
			state += 1;
		} else if (state == 4) {
			// State 4 only shows the button state; time stays 1, so it falls through and asks the
			// timer again after 1000 ms.
			view.setIndex(0);
		} else if (state == 5) {
			// Skip: zero-length fill-after animations jump straight to end values. The backdrop
			// goes to 0.7, the burst and lines to 1, and the rest to 0. state returns to 4, which
			// runs 100 ms later.
			AlphaAnimation2 alphaA = new AlphaAnimation2(0.7f,0.7f);
			alphaA.setDuration(0);
			alphaA.setFillAfter(true);
			background.startAnimation(alphaA);
			alphaA = new AlphaAnimation2(1.0f,1.0f);
			alphaA.setDuration(0);
			alphaA.setFillAfter(true);
			upBurst1.startAnimation(alphaA);
			line1.startAnimation(alphaA);
			line2.startAnimation(alphaA);
			line3.startAnimation(alphaA);
			alphaA = new AlphaAnimation2(0.0f,0.0f);
			alphaA.setDuration(0);
			alphaA.setFillAfter(true);
			upBurst2.startAnimation(alphaA);
			upFrame.startAnimation(alphaA);
			upGradation.startAnimation(alphaA);
			twinkleView.startAnimation(alphaA);
			time = 0.1f;
			state = 4;
		} else if (state == 6) {
			// Exit: integer division gives a third of the burst height, upward. For example, a
			// height of 300 gives -100.
			int offset = (0-upBurst1.getBoundsRect().height())/3;
			AnimationSet2 animationGroup = new AnimationSet2();
			// The burst and banner rise by that offset and fade out over 1000 ms. Each line then
			// slides left by its own width and fades over 500 ms, starting 0, 300 and 600 ms from
			// now.
			TranslateSprite translate = new TranslateSprite(0,0,0,offset);
			translate.setDuration(1000);
			animationGroup.addAnimation(translate);
			AlphaAnimation2 alpha = new AlphaAnimation2(1.0f,0.0f);
			alpha.setDuration(1000);
			animationGroup.addAnimation(alpha);
			animationGroup.setFillAfter(true);
			upBurst1.startAnimation(animationGroup);
			animationGroup = new AnimationSet2();
			translate = new TranslateSprite(0,0,0,offset);
			translate.setDuration(1000);
			animationGroup.addAnimation(translate);
			alpha = new AlphaAnimation2(1.0f,0.0f);
			alpha.setDuration(1000);
			animationGroup.addAnimation(alpha);
			animationGroup.setFillAfter(true);
			playerLevel.startAnimation(animationGroup);
			Rect lengthRect = line1.getBoundsRect();
			animationGroup = new AnimationSet2();
			translate = new TranslateSprite(0,0 - lengthRect.width(),0,0);
			translate.setDuration(500);
			animationGroup.addAnimation(translate);
			alpha = new AlphaAnimation2(1.0f,0.0f);
			alpha.setDuration(500);
			animationGroup.addAnimation(alpha);
			animationGroup.setFillAfter(true);
			line1.startAnimation(animationGroup);
			lengthRect = line2.getBoundsRect();
			animationGroup = new AnimationSet2();
			translate = new TranslateSprite(0,0 - lengthRect.width(),0,0);
			translate.setDuration(500);
			animationGroup.addAnimation(translate);
			alpha = new AlphaAnimation2(1.0f,0.0f);
			alpha.setDuration(500);
			animationGroup.addAnimation(alpha);
			animationGroup.setFillAfter(true);
			line2.startAnimation(animationGroup, System.currentTimeMillis() + 300);
			lengthRect = line3.getBoundsRect();
			animationGroup = new AnimationSet2();
			translate = new TranslateSprite(0,0 - lengthRect.width(),0,0);
			translate.setDuration(500);
			animationGroup.addAnimation(translate);
			alpha = new AlphaAnimation2(1.0f,0.0f);
			alpha.setDuration(500);
			animationGroup.addAnimation(alpha);
			animationGroup.setFillAfter(true);
			line3.startAnimation(animationGroup, System.currentTimeMillis() + 600);
			// The backdrop gets the factory animation built from BG_SCALING; the last step follows
			// after 1400 ms.
			background.startAnimation(AnimationFactory.createRotateAnimation(background, BG_SCALING, 0.0f));
			time = 1.4f;
			state += 1;
		} else if (state == 7) {
			// The end is reported once here. State becomes -1, and returning early skips the
			// reschedule below.
			postBattleEnd();
			state = -1;
			return;
		}
		// With a null timer the steps are not chained, so each one needs its own call. Steps that
		// leave time at 1 wait 1000 ms.
		if (timer != null) {
			// Seconds become milliseconds; for example, 1.3 gives 1300.
			long wait = (long)(1000*time);
			timer.postNext(wait);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see com.valvirio.battle.effect.ScalingTouchButton#release()
	 */
	@Override
	public void release() {
		// Clearing target first means a BattleEndTask that is already posted but has not run yet
		// finds it null and skips onComplete.
		target = null;
		if (twinkles != null) {
			twinkles.clear();
			twinkles = null;
		}
		// The backdrop, twinkleView and the three line containers only have their animations
		// stopped here, while the other sprites are released.
		if (background != null) {
			background.stopAnimation();
		}
		if (upBurst1 != null) {
			upBurst1.release();
		}
		if (upBurst2 != null) {
			upBurst2.release();
		}
		if (upFrame != null) {
			upFrame.release();
		}
		if (upGradation != null) {
			upGradation.release();
		}
		if (playerLevel != null) {
			playerLevel.release();
		}
		if (twinkleView != null) {
			twinkleView.stopAnimation();
		}
		if (line1 != null) {
			line1.stopAnimation();
		}
		if (line2 != null) {
			line2.stopAnimation();
		}
		if (line3 != null) {
			line3.stopAnimation();
		}
		if (levelText != null) {
			levelText.release();
		}
		if (levelOriginal != null) {
			levelOriginal.release();
		}
		if (levelArrow != null) {
			levelArrow.release();
		}
		if (levelGrow != null) {
			levelGrow.release();
		}
		if (friendText != null) {
			friendText.release();
		}
		if (friendArrow != null) {
			friendArrow.release();
		}
		if (friendOriginal != null) {
			friendOriginal.release();
		}
		if (friendGrow != null) {
			friendGrow.release();
		}
		if (guardianText != null) {
			guardianText.release();
		}
		if (guardianArrow != null) {
			guardianArrow.release();
		}
		if (guardianOriginal != null) {
			guardianOriginal.release();
		}
		if (guardianGrow != null) {
			guardianGrow.release();
		}
		if (battlePoint != null) {
			battlePoint.release();
		}
		if (view != null) {
			view.release();
		}
		if (battleBurst != null) {
			battleBurst.release();
		}
		if (gradationSprite != null) {
			gradationSprite.release();
		}
		// Every field is nulled after release so this view no longer holds any of the sprites.
		background = null;
		upBurst1 = null;
		upBurst2 = null;
		upFrame = null;
		upGradation = null;
		playerLevel = null;
		twinkleView = null;
		line1 = null;
		line2 = null;
		line3 = null;
		levelText = null;
		levelOriginal = null;
		levelArrow = null;
		levelGrow = null;
		friendText = null;
		friendOriginal = null;
		friendArrow = null;
		friendGrow = null;
		guardianText = null;
		guardianOriginal = null;
		guardianArrow = null;
		guardianGrow = null;
		battlePoint = null;
		view = null;
		battleBurst = null;
		gradationSprite = null;
		// The base class is released last, after every sprite this class added.
		super.release();
	}
}
