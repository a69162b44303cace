/*
 * Builds and plays the end-of-battle colosseum result screen as a timed state machine.
 * buildResultLayout creates the layers, hides most of them with a shared zero-length alpha 0
 * animation, and sets state to 0. Each onHold call, driven by the RepeatTimer, plays one step and
 * schedules the next call through delayNext. The steps are the banner pop-in, the three info lines
 * sliding in, then the stars and next button, then the slide-out and black fade. onFinished moves
 * from the waiting state 4 to the exit steps, and onTap during states 1 and 2 switches to
 * skipState. The last step posts an EndNotifier to the main looper, and release tears down every
 * child.
 */
package com.valvirio.battle.effect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.valvirio.animation.RepeatTimer;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.battle.view.BattleGLRenderer;
import com.valvirio.battle.view.EffectEndListener;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;
import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLRotateAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.BitmapTexture;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.gl.AnimationFactory;
import jp.co.bellatix.gl.BitmapTextView;

public class ColosseumResultView extends ScalingTouchButton {
	/**
	 * Step of the onHold sequence: 0 to 3 build the screen, 4 waits for onFinished, 5 and 6 exit,
	 * -1 is done, and 10 is a shortcut that rejoins at 3.
	 */
	private int state;
	private BitmapTexture winBackground;
	private BitmapTexture blackFade;
	private GLTexture resultBanner;
	private GLTexture starLayer;
	private GLTexture colosseumLine1;
	private GLTexture colosseumLine2;
	private GLTexture colosseumLine3;
	private BitmapTextView winLabel;
	private BitmapTextView loseLabel;
	private BitmapTextView vsLabel;
	private BitmapTextView opponentNameLabel;
	private BitmapTextView battleLabel;
	private BitmapTextView victoriesLabel;
	private GLTexture chainImage;
	/**
	 * Star textures are built in buildResultLayout but attached to starLayer only in state 3, and
	 * only on a win.
	 */
	private ArrayList stars;
	private boolean won;

	/**
	 * Starts with an empty Rect; buildResultLayout later sizes the view to the full screen.
	 */
	public ColosseumResultView(RepeatTimer timer, EffectEndListener listener){
		super(new Rect(), timer, listener);
		this.scale =1.0F;
	}

	/**
	 * Defers the end notification to the main looper through EndNotifier instead of calling target
	 * directly.
	 */
	private void playPressAnimation() {
		new Handler(Looper.getMainLooper()).post(new EndNotifier(this));
	}

	/**
	 * Sets state 5 whatever the current state is, so the next onHold plays the slide-out and fade;
	 * it also hides the next button again and forwards to battleUnit when set.
	 */
	@Override
	public void onFinished() {
		this.state = 5;
		view.setIndex(4/*INVISIBLE*/);
		if (this.battleUnit != null) {
			this.battleUnit.onFinished();
		}
	}

	/**
	 * Skipping is accepted only while the banner is popping in (states 1 and 2); onHold runs at
	 * once with the new state instead of waiting for the timer.
	 */
	@Override
	public void onTap(RepeatTimer timer) {
		if (this.state > 0 && this.state < 3) {
			this.state = APKExpansionFilesDownloaderActivitya.skipState;
			onHold(timer);
		}
	}

	/**
	 * Must run before the first onHold, which uses these fields without null checks. Values in
	 * result are cast to String, and 'battle', 'is_chain' and 'continue' go through
	 * Integer.parseInt. A missing key falls back to 0 or false, but a present non-numeric value
	 * throws NumberFormatException.
	 */
	public void buildResultLayout(TutorialLayout tutoriaLayout, boolean won,
			String opponent, HashMap result) {
		// 戦闘終了演出(勝敗演出)
		boolean enableChain;
		int blockCount;
		GlUtils.logInfo("BattleView", "Set EndEffect");

		Rect bounds = RootViewController.getScreenRect();
		// Covers the whole screen so the backdrop and fade layers, sized from getBoundsRect, fill
		// it.
		this.setViewRect(0, 0, bounds.width(), bounds.height());
		Context context = RootViewController.getAppContext();

		this.won = won;

		// Resets the sequence so the first onHold starts the pop-in.
		this.state = 0;
		{
			// RESULTフェード用アニメーションを作成
			AlphaAnimation2 animation = new AlphaAnimation2(0, 0);
			// Zero-length alpha 0 animation kept after it finishes; it is shared by several layers
			// so they stay invisible until onHold gives them a new animation.
			animation.setDuration(0L);
			animation.setFillAfter(true);
			{
				// フェードイン用画像を作成
				try {
					// One pixel stretched to the view size gives a full-screen tinted backdrop; a
					// failure is only logged and leaves winBackground null.
					this.winBackground = new BitmapTexture(GlUtils.createSinglePixelBitmap(Color
							.argb(255, 0, 0, 51)), true);

					this.winBackground.setViewRect(0, 0, getBoundsRect().width(), getBoundsRect()
							.height());
					this.winBackground.startAnimation(animation);
					this.addView2(this.winBackground);
				} catch (Exception localException) {
					GlUtils.logError(getClass().getSimpleName(), localException);
				}

			}
			{
				// 結果リザルト画像を作成
				if (this.won) {
					this.resultBanner = tutoriaLayout.createGlImage("win1");
				} else {
					this.resultBanner = tutoriaLayout.createGlImage("lose");
				}
				this.addView2(this.resultBanner);
				this.resultBanner.startAnimation(animation);
				{
					// ラベルとオブジェクトを作成
					this.stars = new ArrayList();

					Rect localRect3 = tutoriaLayout
							.getBounds("starLayerRandomRect");

					Rect localRect1 = tutoriaLayout
							.getBounds("starLayerNormalSize");

					Rect localRect2 = tutoriaLayout
							.getBounds("starLayerBigSize");

					float f1 = 0.0F;
					float f2 = 0.0F;
					int i = 0;
					// Builds 18 stars: indices 0 to 12 (13 stars) take starLayerBigSize and
					// indices 13 to 17 (5 stars) take starLayerNormalSize.
					while (true) {
						if (i == 18)
							break;

						float f6 = 0.0F;
						float f5 = 0.0F;
						if (i > 12) {
							f6 += localRect1.width();
							f5 += localRect1.height();
						} else {
							f6 += localRect2.width();
							f5 += localRect2.height();
						}

						// Positions come from Math.random() in [0,1) within the
						// starLayerRandomRect, so each build places the stars differently.
						float f3 = (float) ((Math.abs(Math.random()) * localRect3.width()) + localRect3.left);
						float f4 = 0.0F + (float) (Math.abs(Math.random())
								* localRect3.height() + localRect3.top);
						try {
							// Every star loads the same image; a failed load is logged and that
							// star is skipped, so the list can hold fewer than 18.
							GLTexture starImage = new GLTexture("hunt_effect4.png");
							starImage.setViewRect((int) f3, (int) f4,
									(int) f6, (int) f5);
							this.stars.add(starImage);
						} catch (Exception starLabel) {
							GlUtils.logError(getClass().getSimpleName(),
									starLabel);
						}
						++i;
						if (!(f3 * f6 >= f1)) {
							f1 = f6 - f3;
						}
						if (f4 * f5 == f2) {
							f2 = f5 * f4;
						}
					}

					this.starLayer = new GLTexture(new Rect(0, 0,
							(int) f1, (int) f2));
					this.addView2(this.starLayer);

					// view holds the next button, which stays hidden until state 3 of onHold makes
					// it visible.
					this.view = tutoriaLayout
							.createGlImage("next_button");
					this.view
							.setIndex(4/*INVISIBLE*/);
					this.addView2(this.view);

				}

				{
					//vs画像を作成
					Rect localRect1 = tutoriaLayout.getBounds("vs");
					this.vsLabel = new BitmapTextView(context);
					this.vsLabel.setBoundsRect(localRect1);
					this.vsLabel.setSingleText(
							LocalizedStrings.get("battleResult_vs"),
							tutoriaLayout.createTextPaint("vs"));
					this.vsLabel.startAnimation(animation);
					this.addView2(this.vsLabel);
				}

				{
					//相手名label
					Rect localRect2 = tutoriaLayout
							.getBounds("opponent_name");
					this.opponentNameLabel = new BitmapTextView(context);
					this.opponentNameLabel.setBoundsRect(localRect2);
					// The opponent name is shown exactly as passed in.
					this.opponentNameLabel.setSingleText(opponent, tutoriaLayout
							.createTextPaint("opponent_name"));
					this.opponentNameLabel.startAnimation(animation);
					this.addView2(this.opponentNameLabel);
				}

				{
					//line1画像を作成
					this.colosseumLine1 = tutoriaLayout
							.createGlImage("colosseum_line1");
					this.addView2(this.colosseumLine1);
					this.colosseumLine1.startAnimation(animation);
					Rect localRect2 = tutoriaLayout
							.getBounds("colosseum_win_label");
					this.winLabel = new BitmapTextView(context);
					this.winLabel.setBoundsRect(localRect2);
					this.winLabel.setGravity(17);
					// The 'win' value is shown as-is; a missing key passes null to setSingleText.
					this.winLabel.setSingleText((String) result
							.get("win"), tutoriaLayout
							.createTextPaint("colosseum_win_label"));

					this.colosseumLine1.addView2(this.winLabel);

					{
						Rect localRect3 = tutoriaLayout
								.getBounds("colosseum_lose_label");
						this.loseLabel = new BitmapTextView(context);
						this.loseLabel.setBoundsRect(localRect3);
						this.loseLabel.setGravity(17);
						this.loseLabel.setSingleText((String) result
								.get("lose"), tutoriaLayout
								.createTextPaint("colosseum_lose_label"));
						this.colosseumLine1.addView2(this.loseLabel);
					}

					{
						Rect localRect4 = tutoriaLayout
								.getBounds("colosseum_battle_label");
						this.battleLabel = new BitmapTextView(context);
						this.battleLabel.setBoundsRect(localRect4);
						int battle = 0;
						// A missing 'battle' shows 0, and the number is printed with a trailing
						// space, e.g. "12" becomes "12 ".
						if (result.get("battle") != null) {
							battle = Integer
									.parseInt((String) result
											.get("battle"));
						}
						this.battleLabel.setGravity(5);
						this.battleLabel.setSingleText(
								String.format("%d ", new Object[] { Integer
										.valueOf(battle) }), tutoriaLayout
										.createTextPaint("colosseum_battle_label"));
						this.colosseumLine1.addView2(this.battleLabel);
					}
					{
						// The chain line shows only when 'is_chain' parses to exactly 1; any other
						// number disables it.
						if (result.get("is_chain") != null) {
							enableChain = Integer
									.parseInt((String) result
											.get("is_chain")) == 1;
						} else {
							enableChain = false;
						}
						// colosseumLine2 and colosseumLine3 are always created, even when not
						// attached below, so onHold can animate them without null checks.
						this.colosseumLine2 = tutoriaLayout
								.createGlImage("colosseum_line2");
						this.colosseumLine2.startAnimation(animation);

						blockCount = 0;
						// 'continue' gives the victory count, shown with the localized
						// colosseum_win text appended, e.g. "3" becomes 3 followed by that text.
						if (result.get("continue") != null) {
							blockCount = Integer.parseInt((String) result.get("continue"));
						}
						Rect localRect6 = tutoriaLayout
								.getBounds("colosseum_victories_number");
						this.victoriesLabel = new BitmapTextView(context);
						// Only positioned, not given a bounds rect like the other labels.
						this.victoriesLabel.setPositionInt(localRect6.left, localRect6.top);
						this.victoriesLabel.setSingleText(String.format("%d%s", blockCount, LocalizedStrings.get("colosseum_win")), tutoriaLayout
										.createTextPaint("colosseum_victories_number"));
						this.colosseumLine2.addView2(this.victoriesLabel);
						this.colosseumLine3 = tutoriaLayout
								.createGlImage("colosseum_line3");
						this.colosseumLine3.startAnimation(animation);
						this.chainImage = tutoriaLayout
								.createGlImage("colosseum_chain");
						this.colosseumLine3.addView2(this.chainImage);
					}
					{
						// A negative count from 'continue' keeps line2 off screen; zero still
						// shows it.
						if (blockCount >= 0) {
							this.addView2(this.colosseumLine2);
						}
						// line3 is added only when chain is enabled.
						if (enableChain) {
							this.addView2(this.colosseumLine3);
						}
						// A loss spends one GAColosseumWin resource at build time, before any
						// animation plays.
						if (!this.won) {
							SaveDataManager.getInstance().spendResource("GAColosseumWin", 1);
						}
					}

				}
			}
		}
	}

	/**
	 * Runs one step of the state machine and then schedules the next call via timer.delayNext
	 * using _duration in seconds; with a null timer the step still runs but nothing is scheduled.
	 */
	@Override
	public void onHold(RepeatTimer timer) {
		// The default delay of 0.1 s is what states 4 and 10 end up using.
		float _duration = 0.1F;

		//ルートビューが無効の場合はやり直し
		BattleGLRenderer rootView = (BattleGLRenderer)this.getRootView2();
		// While the root renderer is missing or disabled, the step is retried every 50 ms without
		// changing state.
		if ((rootView == null || !rootView.getEnabled()) && timer != null) {
			timer.delayNext(50L);

		} else {
			//timer用のdurationを設定
			if (this.state != 4) {
				if (this.state == 0) {
					{
						// The backdrop gets a new animation here, replacing the hidden one from
						// buildResultLayout.
						this.winBackground.startAnimation(AnimationFactory.createRotateAnimation(
								this.winBackground, 1.0F, 0.8F));

						// ベースとリザルトの幅の差分を計算して、横移動量を計算
						Rect localRect3 = this.getBoundsRect();

						Rect localRect4 = this.resultBanner.getBoundsRect();
						// These offsets move the banner to the centre of the view. For example, a
						// view 720 wide and a banner 400 wide at left 100 give (720-400)/2-100 =
						// 60. The integer division runs before the float cast, so an odd width
						// difference drops the half pixel.
						float scaleOffset = (float) ((localRect3.width() - localRect4.width()) / 2
								- localRect4.left);
						float leftOffset = (float) ((localRect3.height() - localRect4.height())
								/ 2 - localRect4.top);

						// ポップアップfade_in_animationを作成
						AnimationSet2 popupAnimation = new AnimationSet2();
						{
							// リザルトfade_in_animationを作成
							AlphaAnimation2 animation1 = AnimationFactory.createRotateAnimation(
									resultBanner, 0.5F, 0.5F);
							TranslateSprite translateAnimation = new TranslateSprite(scaleOffset,
									scaleOffset, leftOffset, leftOffset);
							// A zero-length translate with fillAfter holds the banner at the
							// centre; the whole set starts only after 500 ms.
							translateAnimation.setDuration(0L);
							translateAnimation.setFillAfter(true);

							// animationをセット
							popupAnimation.addAnimation(animation1);
							popupAnimation.addAnimation(translateAnimation);

							// ポップアップfade_in_animationを再生
							popupAnimation.setStartOffset(500L);
							popupAnimation.setFillAfter(true);
							this.resultBanner.startAnimation(popupAnimation);
							// A 1.0 s wait lets the 500 ms start offset pass before state 1 runs.
							_duration = 1.0F;
						}
					}

					this.state++;
				} else if (this.state == 1) {
					// ポップアップfade_in_animationを作成
					AnimationSet2 popupAnimation = new AnimationSet2();
					// リザルトfade_in_animationを作成
					AlphaAnimation2 animation1 = AnimationFactory.createRotateAnimation(resultBanner,
							0.5F, 1.0F);
					// State 1 replaces the centring set with a decelerating translate from
					// AnimationFactory; the next step follows in 0.5 s.
					TranslateSprite translateAnimation = AnimationFactory.createTranslateAnimation(
							resultBanner, 0.5F, 0.0F, 0.0F);
					translateAnimation.setInterpolator(new DecelerateInterpolator());

					// animationをセット
					popupAnimation.addAnimation(animation1);
					popupAnimation.addAnimation(translateAnimation);

					// ポップアップfade_in_animationを再生
					popupAnimation.setFillAfter(true);
					this.resultBanner.startAnimation(popupAnimation);
					_duration = 0.5F;
					this.state++;
				} else if (this.state == 2) {
					// alpha値を100%で再生
					AlphaAnimation2 animation = new AlphaAnimation2(1F, 1F);
					animation.setDuration(0L);
					animation.setFillAfter(true);
					this.vsLabel.startAnimation(animation);
					this.opponentNameLabel.startAnimation(animation);

					//line1
					{
						AnimationSet2 popupAnimation = new AnimationSet2();
						// Each line starts offset right by its own width and slides into place
						// while fading in over 500 ms; line2 and line3 start 300 ms and 600 ms
						// later.
						TranslateSprite translateAnimation = new TranslateSprite(
								colosseumLine1.getBoundsRect().width(), 0.0F,
								0.0F, 0.0F);
						AlphaAnimation2 animation1 = new AlphaAnimation2(0.0F,
								1.0F);
						translateAnimation.setDuration(500L);
						animation1.setDuration(500L);
						translateAnimation
								.setInterpolator(new DecelerateInterpolator());
						popupAnimation.addAnimation(translateAnimation);
						popupAnimation.addAnimation(animation1);
						popupAnimation.setFillAfter(true);
						this.colosseumLine1.startAnimation(popupAnimation);
					}

					//line2
					{
						AnimationSet2 popupAnimation = new AnimationSet2();
						TranslateSprite translateAnimation = new TranslateSprite(
								colosseumLine2.getBoundsRect().width(), 0.0F,
								0.0F, 0.0F);
						AlphaAnimation2 animation1 = new AlphaAnimation2(0.0F,
								1.0F);
						translateAnimation.setDuration(500L);
						animation1.setDuration(500L);
						translateAnimation
								.setInterpolator(new DecelerateInterpolator());
						popupAnimation.addAnimation(translateAnimation);
						popupAnimation.addAnimation(animation1);
						popupAnimation.setFillAfter(true);
						popupAnimation.setStartOffset(300L);
						this.colosseumLine2.startAnimation(popupAnimation);
					}

					//line3
					{
						AnimationSet2 popupAnimation = new AnimationSet2();
						TranslateSprite translateAnimation = new TranslateSprite(
								colosseumLine3.getBoundsRect().width() * 1.0F,
								0.0F, 0.0F, 0.0F);
						AlphaAnimation2 animation1 = new AlphaAnimation2(0.0F, 1.0F);

						translateAnimation.setDuration(500L);
						animation1.setDuration(500L);
						translateAnimation
								.setInterpolator(new DecelerateInterpolator());
						popupAnimation.addAnimation(translateAnimation);
						popupAnimation.addAnimation(animation1);
						popupAnimation.setFillAfter(true);
						popupAnimation.setStartOffset(600L);
						this.colosseumLine3.startAnimation(popupAnimation);
					}
					// コロシアム画像 FadeIn
					_duration = 2.0F;
					this.state++;
				} else if (this.state == 3) {
					// Stars are attached only on a win; on a loss only the next button appears.
					if (this.won) {
						for (int i = 0; i < this.stars.size(); i++) {
							GLTexture image = (GLTexture) this.stars
									.get(i);
							this.starLayer.addView2(image);
							Rect localRect7 = image.getBoundsRect();
							AnimationSet2 animation = new AnimationSet2();
							AlphaAnimation2 animation1 = new AlphaAnimation2(0.0F,
									1.0F);
							animation1.setDuration(1500L);
							// A repeat count of -1 with reverse mode makes the fade loop back and
							// forth.
							animation1.setRepeatCount(-1.0F);
							animation1.setRepeatMode(2/*REVERSE*/);
							animation1
									.setInterpolator(new LinearInterpolator());
							animation.addAnimation(animation1);
							animation1 = new AlphaAnimation2(0.0F, 1.0F);
							animation1.setDuration(1500L);
							animation1.setRepeatCount(-1.0F);
							animation1.setRepeatMode(2/*REVERSE*/);
							animation1
									.setInterpolator(new LinearInterpolator());
							animation.addAnimation(animation1);
							// Scales from 10% to full size about the star's centre, e.g. a 40x40
							// star pivots at (20, 20).
							GLScaleAnimation animation2 = new GLScaleAnimation(0.1F, 1.0F, 0.1F,
									1.0F, localRect7.width() / 2, localRect7.height() / 2);
							animation2.setDuration(1500L);
							animation2.setRepeatCount(-1.0F);
							animation2.setRepeatMode(2/*REVERSE*/);
							animation2
									.setInterpolator(new LinearInterpolator());
							animation.addAnimation(animation2);
							// The rotation runs from -720 to 0 degrees over 3 s, twice the 1.5 s
							// period of the fade and scale.
							GLRotateAnimation animation3 = new GLRotateAnimation(-720.0F,
									0.0F, 1, 0.5F, 1, 0.5F);
							animation3.setDuration(3000L);
							animation3.setRepeatCount(-1.0F);
							animation3
									.setInterpolator(new LinearInterpolator());
							animation.addAnimation(animation3);
							// The index i gives each star a different start argument.
							image.startAnimation(animation, 0 - i
									- System.currentTimeMillis());
						}
					}
					// With the next button shown, state 4 then waits for onFinished.
					this.view.setIndex(0/*VISIBLE*/);
					this.state++;
					_duration = 1.0F;
				} else if (this.state == 5) {
					//line1
					{
						// State 5 slides each line left by its own width with an accelerating
						// fade-out, staggered 0, 300 and 600 ms like the entry.
						AnimationSet2 popupAnimation = new AnimationSet2();
						TranslateSprite localTranslateAnimation3 = AnimationFactory
								.createTranslateAnimation(colosseumLine1,
										0.5F, 0 - this.colosseumLine1
												.getBoundsRect().width(), 0.0F);
						AlphaAnimation2 animation1 = AnimationFactory
								.createRotateAnimation(colosseumLine1, 0.5F, 0.0F);
						localTranslateAnimation3
								.setInterpolator(new AccelerateInterpolator());
						popupAnimation.addAnimation(localTranslateAnimation3);
						popupAnimation.addAnimation(animation1);
						popupAnimation.setFillAfter(true);
						this.colosseumLine1.startAnimation(popupAnimation);
					}

					//line2
					{
						AnimationSet2 popupAnimation = new AnimationSet2();
						TranslateSprite translateAnimation = AnimationFactory
								.createTranslateAnimation(colosseumLine2,
										0.5F,
										0 - this.colosseumLine2
												.getBoundsRect()
												.width() * 1.0F, 0.0F);
						AlphaAnimation2 animation1 = AnimationFactory
								.createRotateAnimation(colosseumLine2, 0.5F, 0.0F);
						translateAnimation
								.setInterpolator(new AccelerateInterpolator());
						popupAnimation.addAnimation(translateAnimation);
						popupAnimation.addAnimation(animation1);
						popupAnimation.setFillAfter(true);
						popupAnimation.setStartOffset(300L);
						this.colosseumLine2.startAnimation(popupAnimation);
					}

					//line3
					{
						AnimationSet2 popupAnimation = new AnimationSet2();
						TranslateSprite translateAnimation = AnimationFactory
								.createTranslateAnimation(this.colosseumLine3,
										0.5F,
										-this.colosseumLine3
												.getBoundsRect()
												.width() * 1.0F, 0.0F);
						AlphaAnimation2 animation1 = AnimationFactory
								.createRotateAnimation(colosseumLine3, 0.5F, 0.0F);
						translateAnimation
								.setInterpolator(new AccelerateInterpolator());
						popupAnimation.addAnimation(translateAnimation);
						popupAnimation.addAnimation(animation1);
						popupAnimation.setFillAfter(true);
						popupAnimation.setStartOffset(600L);
						this.colosseumLine3.startAnimation(popupAnimation);
					}

					//フェードイン
					try {
						// A full-screen overlay fades in over 1000 ms; any failure is swallowed so
						// the sequence still reaches state 6.
						this.blackFade = new BitmapTexture(GlUtils
								.createSinglePixelBitmap(-16777216), true);

						this.blackFade.setViewRect(0, 0, getBoundsRect()
								.width(), getBoundsRect().height());
						this.addView2(this.blackFade);
						AlphaAnimation2 animation = new AlphaAnimation2(0.0F, 1.0F);
						animation.setDuration(1000L);
						animation.setFillAfter(true);
						this.blackFade.startAnimation(animation);
					} catch (Exception e) {
						
					}
					this.state++;
					_duration = 1.0F;
				} else if (this.state == 6) {
					{
						// State 6 ends the sequence; state -1 then falls to the final else and
						// keeps ticking every 1.0 s with no further effect.
						this.playPressAnimation();
					}
					this.state = -1;
					_duration = 1.0F;
				} else if (this.state == 10) {
					// State 10 jumps to the settled look: the backdrop at 0.8 alpha, banner and
					// line animations stopped, labels fully visible, then state 3 after 0.1 s.
					AlphaAnimation2 animation1 = new AlphaAnimation2(0.8F, 0.8F);
					animation1.setDuration(0L);
					animation1.setFillAfter(true);
					this.winBackground.startAnimation(animation1);

					this.resultBanner.stopAnimation();
					this.colosseumLine1.stopAnimation();
					this.colosseumLine2.stopAnimation();
					this.colosseumLine3.stopAnimation();

					animation1 = new AlphaAnimation2(1F,
							1F);
					animation1.setDuration(0L);
					animation1.setFillAfter(true);
					this.vsLabel.startAnimation(animation1);
					this.opponentNameLabel.startAnimation(animation1);
					this.state = 3;
					_duration = 0.1F;
				} else {
					// Covers -1 and any other unmatched state.
					_duration = 1.0F;
				}
			} else {
				_duration = 0.1F;
			}
			if(timer != null){
				// _duration is in seconds, so 0.5 gives a 500 ms delay and 2.0 gives 2000 ms.
				timer.delayNext((long)(_duration * 1000.0F));
			}
		}
	}

	/**
	 * Drops target first, so an EndNotifier that runs later reports nothing. It then releases
	 * textures, stops label animations and nulls every field before super.release. The star list
	 * is only cleared; its stars are not released one by one here.
	 */
	@Override
	public void release() {
		this.target = null;
		if (this.stars != null) {
			this.stars.clear();
			this.stars = null;
		}
		// view is released here before it is nulled further down.
		if(this.view != null){
			this.view.release();
		}
		if (this.winBackground != null) {
			this.winBackground.stopAnimation();
		}
		if (this.blackFade != null) {
			this.blackFade.stopAnimation();
		}
		if (this.resultBanner != null) {
			this.resultBanner.release();
		}
		if (this.starLayer != null) {
			this.starLayer.release();
		}
		if (this.colosseumLine1 != null) {
			this.colosseumLine1.release();
		}
		if (this.colosseumLine2 != null) {
			this.colosseumLine2.release();
		}
		if (this.colosseumLine3 != null) {
			this.colosseumLine3.release();
		}
		if (this.winLabel != null) {
			this.winLabel.stopAnimation();
		}
		if (this.loseLabel != null) {
			this.loseLabel.stopAnimation();
		}
		if (this.vsLabel != null) {
			this.vsLabel.stopAnimation();
		}
		if (this.opponentNameLabel != null) {
			this.opponentNameLabel.stopAnimation();
		}
		if (this.battleLabel != null) {
			this.battleLabel.stopAnimation();
		}
		if (this.victoriesLabel != null) {
			this.victoriesLabel.stopAnimation();
		}
		if (this.chainImage != null) {
			this.chainImage.release();
		}
		this.view = null;
		this.winBackground = null;
		this.blackFade = null;
		this.resultBanner = null;
		this.starLayer = null;
		this.colosseumLine1 = null;
		this.colosseumLine2 = null;
		this.colosseumLine3 = null;
		this.winLabel = null;
		this.loseLabel = null;
		this.vsLabel = null;
		this.opponentNameLabel = null;
		this.battleLabel = null;
		this.victoriesLabel = null;
		this.chainImage = null;
		super.release();
	}
}
