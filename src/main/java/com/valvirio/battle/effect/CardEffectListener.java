/*
 * Reacts to the end of the critical fade started in BattleCardEffect.playDamageEffect by moving
 * critical layers 3 down to 0 upward in a staggered cascade and then fading them. It reads the
 * card's package-private rects, keys and listener, and it restarts every layer from the same new
 * timestamp.
 */
package com.valvirio.battle.effect;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationListener;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLAnimation;
import jp.co.bellatix.gl.TranslateSprite;

class CardEffectListener implements AnimationListener {

	final BattleCardEffect card;

	CardEffectListener(BattleCardEffect card) {

		this.card = card;
	}

	@Override
	public void onAnimationStart(GLAnimation animation) {

	};

	@Override
	public void onAnimationRepeat(GLAnimation animation) {

	};

	@Override
	public void onAnimationEnd(GLAnimation animation) {

		AnimationSet2[] animations = null;
		TranslateSprite translate = null;
		AlphaAnimation2 anim = null;

		long time = System.currentTimeMillis();
		// The distance is 45% of the card height plus the critical height, moving upward; for
		// heights of 300 and 73 it is about -167.85.
		float endY = 0.45f * -(this.card.cardRect.height() + this.card.criticalRect.height());

		animations = new AnimationSet2[this.card.criticalKeys.length];

		for (int i = 0; i < animations.length; i++) {

			animations[i] = new AnimationSet2();
		}

		// Layer 3 moves first; each lower index starts 200 ms later and runs 100 ms longer, so the
		// layers finish at 700, 1000, 1300 and 1600 ms.
		translate = new TranslateSprite(0.0f, 0.0f, 0.0f, endY);
		translate.setDuration(700L);
		animations[3].addAnimation(translate);

		translate = new TranslateSprite(0.0f, 0.0f, 0.0f, endY);
		translate.setDuration(800L);
		translate.setStartOffset(200L);
		animations[2].addAnimation(translate);

		translate = new TranslateSprite(0.0f, 0.0f, 0.0f, endY);
		translate.setDuration(900L);
		translate.setStartOffset(400L);
		animations[1].addAnimation(translate);

		translate = new TranslateSprite(0.0f, 0.0f, 0.0f, endY);
		translate.setDuration(1000L);
		translate.setStartOffset(600L);
		animations[0].addAnimation(translate);

		// Every layer starts fading at 600 ms and fades for 200 ms; layer 3 fades from full
		// opacity, and layers 0 to 2 fade from 0.6 through one shared alpha instance.
		anim = new AlphaAnimation2(1.0f, 0.0f);
		anim.setDuration(200L);
		anim.setStartOffset(600L);
		animations[3].addAnimation(anim);

		anim = new AlphaAnimation2(0.6f, 0.0f);
		anim.setDuration(200L);
		anim.setStartOffset(600L);
		animations[2].addAnimation(anim);
		animations[1].addAnimation(anim);
		animations[0].addAnimation(anim);

		animations[3].setFillAfter(true);
		animations[2].setFillAfter(true);
		animations[1].setFillAfter(true);
		animations[0].setFillAfter(true);

		// Slot 4 is created but receives no animations, so the key at index 4 gets an empty set.
		for (int j = 0; j < this.card.criticalKeys.length; j++) {

			this.card.effects.setTextureWithDuration(this.card.criticalKeys[j], animations[j], time);
		}

	};

}
