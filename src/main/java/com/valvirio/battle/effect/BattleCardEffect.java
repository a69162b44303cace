/*
 * Drives the battle effects for one card on the left or right side by registering textures and
 * animations under string keys with a BattleEffectListener, then replaying them on demand. The
 * constructor fixes the card key and clip rect. createBlockEffects must run before
 * playDamageEffect, because it sets blockRect, blockKey and the five critical keys that the damage
 * branches read. On a critical hit, shake, scale and fade animations are stacked on the critical
 * textures, and the end of the fade hands off to CardEffectListener. That listener reads this
 * object's package-private rects, keys and listener to launch the follow-up motion.
 */
package com.valvirio.battle.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import com.valvirio.battle.view.BattleEffectListener;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.DownloadManager;

import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

/**
 * カード関連のエフェクト
 * 
 */
public class BattleCardEffect implements Updatable {

	private final static String TAG = BattleCardEffect.class.getSimpleName();

	private String cardKey;
	Rect cardRect;

	private String cardPrefix;

	private String blockKey;
	private Rect blockRect;
	/**
	 * Holds one texture key per critical layer and is filled by createBlockEffects; the animation
	 * arrays built here and in CardEffectListener are indexed in step with it.
	 */
	String[] criticalKeys = new String[5];
	Rect criticalRect;

	private boolean left;

	BattleEffectListener effects;

	private Card character;

	/**
	 * Rebuilt on every critical hit; slot j drives the texture registered under criticalKeys[j].
	 */
	private AnimationSet2[] damageAnimations;

	public BattleCardEffect(Context context, final Rect cardRect,
			boolean left, final BattleEffectListener effects) {
		this.cardRect = cardRect;
		// The key is either "left_card" or "right_card", and every other key built here starts
		// with this prefix.
		this.cardPrefix = (left) ? "left" + "_card" : "right" + "_card";
		this.cardKey = this.cardPrefix;
		this.effects = effects;
		this.left = left;

		this.effects.setClipRect(cardKey, this.cardRect, this.left);

		// クリティカル表示用のアニメーション配列を生成
		this.damageAnimations = new AnimationSet2[5];
	}

	/**
	 * 被ダメージエフェクトの作成
	 */
	public void createBlockEffects() {

		// A zero-to-zero alpha that is held after 1 ms registers each texture as invisible until a
		// damage animation replaces it.
		AlphaAnimation2 anim = new AlphaAnimation2(0.0f, 0.0f);
		anim.setDuration(1L);
		anim.setFillAfter(true);

		// The block banner is 90% of the card width wide and 30% of the card width tall, centred
		// on the card; for a 200x300 card that gives 180x60 at offset (10, 120).
		int width = (int) (this.cardRect.width() * 0.9f);
		int height = (int) (this.cardRect.width() * 0.3f);
		int left = (this.cardRect.width() - width) / 2;
		int top = (this.cardRect.height() - height) / 2;

		this.blockKey = this.cardPrefix + "_block";
		this.blockRect = new Rect(this.cardRect.left + left, this.cardRect.top
				+ top, width + (left + this.cardRect.left), height
				+ (this.cardRect.top + top));

		Bitmap blockResource = DownloadManager.loadBitmap("battle_block.png");
		effects.addTextureView(blockKey, blockResource, blockRect, anim,
				"battle_block.png", true);

		// The critical banner is 120% of the card width with an 80:260 aspect ratio, so it
		// overhangs both card sides; a 200x300 card gives 240x73 at offset (-20, 113).
		width = (int) (this.cardRect.width() * 1.2f);
		height = (int) ((this.cardRect.width() * 1.2f * 80f) / 260f);
		left = (this.cardRect.width() - width) / 2;
		top = (this.cardRect.height() - height) / 2;

		this.criticalRect = new Rect(this.cardRect.left + left, this.cardRect.top
				+ top, width + (left + this.cardRect.left), height
				+ (this.cardRect.top + top));

		// All five critical layers share criticalRect and the hidden animation; index 3 loads
		// battle_critical1.png and the others load battle_critical2.png.
		for (int i = 0; i < this.criticalKeys.length; i++) {
			this.criticalKeys[i] = this.cardPrefix + "_critical" + "_" + i;

			final String imagePath = "battle_critical" + (i == 3 ? "1.png" : "2.png");

			final Bitmap resource = DownloadManager.loadBitmap(imagePath);
			this.effects.addTextureView(this.criticalKeys[i], resource,
					this.criticalRect, anim, imagePath, true);
		}
	}

	/**
	 * 不透明度の設定
	 * 
	 * @param opacity
	 *            opacity
	 */
	public void setOpacity(float opacity) {
		this.effects.setPlaybackSpeed(this.cardKey, opacity);
	}

	/**
	 * ダメージエフェクトの表示
	 * 
	 * @param effectIndex
	 *            ダメージの種類
	 */
	public void playDamageEffect(final int index, int effectIndex) {

		// Every listener call below receives this one timestamp, so the card and its overlays
		// start together.
		final long time = System.currentTimeMillis();

		float normal;
		float target;

		// The two offsets depend on the side, and they are passed to setStartTime as target first,
		// then normal.
		if (left) {
			normal = -this.cardRect.height() - 0.05f;
			target = -this.cardRect.height() + 0.05f;
		} else {
			normal = -this.cardRect.height() + 0.05f;
			target = this.cardRect.height() * 0.05f;
		}

		// For effect type 2 the card motion is not started, and the switch below does nothing
		// either.
		if (2 != effectIndex) {

			GlUtils.logInfo(TAG, "setDamageEffect type = " + effectIndex);

			this.effects.setStartTime(this.cardKey, time, target, normal);
		}

		AlphaAnimation2 anim = null;
		TranslateSprite translate = null;

		float tmp = 0;
		switch (effectIndex) {
		// クリティカル演出
		case 1:

			// アニメーションの作成
			for (int j = 0; j < this.damageAnimations.length; j++) {

				// These sets are fresh for each hit; slots 0 to 2 get no animations here, only
				// fill-after.
				this.damageAnimations[j] = new AnimationSet2();
			}

			// This is a horizontal shake of one sixteenth of the card width, followed by a
			// vertical one; the same instances are added to both slot 3 and slot 4.
			translate = new TranslateSprite(this.cardRect.width() / 16,
					-this.cardRect.width() / 16, tmp, tmp);
			translate.setDuration(30L);
			translate.setRepeatCount(6.666667f);
			translate.setRepeatMode(2);
			this.damageAnimations[3].addAnimation(translate);
			this.damageAnimations[4].addAnimation(translate);

			translate = new TranslateSprite(tmp, tmp,
					this.cardRect.width() / 16, -this.cardRect.width() / 16);
			translate.setDuration(40L);
			translate.setRepeatCount(5.0f);
			translate.setRepeatMode(2);
			this.damageAnimations[3].addAnimation(translate);
			this.damageAnimations[4].addAnimation(translate);

			// スケールアニメーション
			GLScaleAnimation scale = new GLScaleAnimation(2.0f, 1.0f, 2.0f,
					1.0f, this.cardRect.width() / 2, this.cardRect.height() / 2);
			// Both layers shrink from double size to normal over 400 ms around a pivot at the
			// card's centre.
			scale.setDuration(400L);
			scale.setInterpolator(new DecelerateInterpolator());
			this.damageAnimations[3].addAnimation(scale);
			this.damageAnimations[4].addAnimation(scale);

			// Only slot 4 fades, starting at 400 ms and ending near 700 ms; its end fires
			// CardEffectListener, which starts the next phase on the critical layers.
			anim = new AlphaAnimation2(1.0f, 0.0f);
			anim.setDuration(300L);
			anim.setFillAfter(true);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setStartOffset(400L);
			this.damageAnimations[4].addAnimation(anim);

			anim.setListener(new CardEffectListener(BattleCardEffect.this));

			this.damageAnimations[2].setFillAfter(true);
			this.damageAnimations[1].setFillAfter(true);
			this.damageAnimations[0].setFillAfter(true);

			// This needs the keys from createBlockEffects; each key is paired with the set at the
			// same index.
			for (int j = 0; j < this.criticalKeys.length; j++) {

				this.effects.setTextureWithDuration(this.criticalKeys[j],
						this.damageAnimations[j], time);
			}

			break;

		case 2:

			break;

		default: {
			// The block sequence scales from 2x to 1x in 200 ms while fading in over 100 ms,
			// holds, then from 600 ms grows back to 2x and fades out over 400 ms while shaking,
			// ending near 1000 ms.
			final AnimationSet2 animset = new AnimationSet2();
			final DecelerateInterpolator deceleration = new DecelerateInterpolator();

			// The pivots use blockRect, which exists only after createBlockEffects has run.
			GLScaleAnimation animscale = new GLScaleAnimation(2.0f, 1.0f, 2.0f,
					1.0f, this.blockRect.width() / 2,
					this.blockRect.height() / 2);
			animscale.setDuration(200L);
			animscale.setInterpolator(deceleration);
			animscale.setFillAfter(true);
			animset.addAnimation(animscale);

			animscale = new GLScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
					this.blockRect.width() / 2, this.blockRect.height() / 2);
			animscale.setStartOffset(600L);
			animscale.setDuration(400L);
			animscale.setInterpolator(deceleration);
			animscale.setFillAfter(true);
			animset.addAnimation(animscale);

			AlphaAnimation2 animalpha = new AlphaAnimation2(0.0f, 1.0f);
			animalpha.setDuration(100L);
			animalpha.setFillAfter(true);
			animset.addAnimation(animalpha);

			animalpha = new AlphaAnimation2(1.0f, 0.0f);
			animalpha.setStartOffset(600L);
			animalpha.setDuration(400L);
			animalpha.setFillAfter(true);
			animset.addAnimation(animalpha);

			TranslateSprite animtranslate = new TranslateSprite(
					this.blockRect.width() / 16,
					-(this.blockRect.width() / 16), tmp, tmp);
			// The shake starts together with the fade-out at 600 ms.
			animtranslate.setStartOffset(600L);
			animtranslate.setDuration(30L);
			// Both ceil calls give whole repeat counts, 7 and 5.
			animtranslate.setRepeatCount((int) Math.ceil(6.6666669845581055));
			animtranslate.setRepeatMode(2);
			animset.addAnimation(animtranslate);

			animtranslate = new TranslateSprite(tmp, tmp,
					this.blockRect.width() / 16,
					-(this.blockRect.width() / 16));
			animtranslate.setStartOffset(600L);
			animtranslate.setDuration(40L);
			animtranslate.setRepeatCount((int) Math.ceil(5.0));
			animtranslate.setRepeatMode(2);
			animset.addAnimation(animtranslate);

			this.effects.setTextureWithDuration(this.blockKey, animset, time);
			// The card's own duration ends 100 ms after the shared start time.
			this.effects.setDuration(this.cardKey, time + 100L);
			break;
		}

		}

	}

	/**
	 * エフェクトの開始
	 */
	public void playEffect(int startFrameIndex, int frameRate, float endTime) {
		this.effects.setOffset(this.cardKey, startFrameIndex, frameRate, endTime);
	}

	public void setCharacter(Card character) {
		this.character = character;
	}

	/**
	 * キャラクターイメージの設定
	 */
	public void setCharacterImage(Card tam, String path) {

		// The level is read from the Card stored by setCharacter, so setCharacter must be called
		// before this.
		this.effects.addEffectLayer(this.cardKey, tam, path, this.character.level);
	}

	/**
	 * アタックエフェクト
	 */
	public void playAttackEffect() {

		this.effects.setAttackEffect(this.cardKey);
	}

	/**
	 * 解放する
	 */
	@Override
	public void release() {

		// Only the character and the block key are cleared; the card key, both rects and the
		// critical keys stay set.
		this.character = null;
		this.blockKey = null;
	}

	/**
	 * カードの矩形領域を取得する
	 * 
	 * @return cardRect
	 */
	public Rect getCardRect() {
		// Returns a copy, so callers who change it do not alter the rect this effect uses.
		return new Rect(this.cardRect);
	}

	/**
	 * 死亡エフェクト表示
	 */
	public void playDeadEffect() {

		effects.setDeadEffect(cardKey);
	}

	/**
	 * 蘇生エフェクト表示
	 */
	public void playRevivalEffect() {

		effects.setRevivalEffect(cardKey);
	}

	public Card getCharacter() {
		return this.character;
	}

	public Point getCenter() {
		return new Point(this.cardRect.centerX(), this.cardRect.centerY());
	}

}
