/*
 * Animates a card's HP and MP gauge bars, which live as named effect views in a
 * BattleEffectListener layer. initView must run first: it derives the view names from the card
 * name and registers the background, HP and MP views. updateGauges and fillGauges then scale each
 * bar horizontally from the ratio last shown to the new one and store it. hpRatio and mpRatio
 * therefore start at zero and always hold the ratio each bar was last animated to.
 */
package com.valvirio.battle.effect;

import android.content.Context;
import android.graphics.Rect;

import com.valvirio.battle.view.BattleEffectListener;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.TutorialLayout;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.view.GlUtils;

 public class StatusGaugeView {
	private BattleEffectListener layer;
	
	private String cardName;
	private String bgName;
	private String hpName;
	private String mpName;

	private float hpRatio;
	private float mpRatio;
	
	public StatusGaugeView(Context context, BattleEffectListener owner) {
		layer = owner;   
	}

	public void fillGauges() {
		if(hpRatio != 1.0f) {
			// X scale runs from the current ratio to 1 over 200 ms, with y fixed and the pivot at
			// the origin.
			GLScaleAnimation anime = new GLScaleAnimation(hpRatio, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f);
			anime.setDuration(200);
			anime.setFillAfter(true);			
			layer.setTexture(hpName, anime);
			hpRatio = 1.0f;
		}
		
		if(mpRatio < 1.0f) {
		GLScaleAnimation anime = new GLScaleAnimation(mpRatio, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f);
		anime.setDuration(200);
		anime.setFillAfter(true);			
		layer.setTexture(mpName, anime);
		mpRatio = 1.0f;
		}
}
	
	public void updateGauges(Card data) {
		// Ratio is 0 when hp is not positive or maxHp is 0, and capped at 1; hp 30 of 120 gives
		// 0.25, animated from the previous ratio over 300 ms.
		float hp = (data.hp > 0) && (data.maxHp != 0) ? (data.hp / (float)data.maxHp) : 0.0f;
		if(hp >= 1.0f) { hp = 1.0f; }
		// Exact comparison: an unchanged ratio starts no animation.
		if(hpRatio != hp) {
			GLScaleAnimation anime = new GLScaleAnimation(hpRatio, hp, 1.0f, 1.0f, 0.0f, 0.0f);
			anime.setDuration(300);
			anime.setFillAfter(true);			
			layer.setTexture(hpName, anime);
			hpRatio = hp;
		}
		float mp = (data.mp != 0) && (data.maxMp != 0) ? (data.mp / (float)data.maxMp) : 0.0f;
		if(mp >= 1.0f) { mp = 1.0f; }
		if(mpRatio != mp) {
			GLScaleAnimation anime = new GLScaleAnimation(mpRatio, mp, 1.0f, 1.0f, 0.0f, 0.0f);
			anime.setDuration(300);			
			anime.setFillAfter(true);
			layer.setTexture(mpName, anime);
			mpRatio = mp;		
		}
	}

	public void initView(String name, TutorialLayout tutorialLayout,
			String gauge_bg, String gauge_hp, String gauge_mp) {
		cardName = name;
		bgName = cardName + "_bg";
		hpName = cardName + "_hp";
		mpName = cardName + "_mp";

		try {
			AlphaAnimation2 anime = new AlphaAnimation2(1.0f,1.0f);
			anime.setFillAfter(true);
			
			// Each part is created only to read its layout rect and is then released; the layer
			// builds its own view from the same layout key and rect.
			ImageSubView bg = (ImageSubView)tutorialLayout.createView(gauge_bg);
			Rect bDirec = bg.getRect();
			bg.release();
			layer.addEffectView(bgName, tutorialLayout, gauge_bg, "ImageSubView", bDirec, anime, false);			
			
			ImageSubView hp = (ImageSubView)tutorialLayout.createView(gauge_hp);
			Rect hDirec = hp.getRect();
			hp.release();
			layer.addEffectView(hpName, tutorialLayout, gauge_hp, "ImageSubView", hDirec, anime, false);			

			ImageSubView mp = (ImageSubView)tutorialLayout.createView(gauge_mp);
			Rect mDirec = mp.getRect();
			mp.release();
			layer.addEffectView(mpName, tutorialLayout, gauge_mp, "ImageSubView", mDirec, anime, false);						
			
		}
		catch(Exception e) {
			// Any failure here is rethrown as a runtime error carrying the original message.
			GlUtils.throwRuntime("TKException", String.format("StatusGuageGLView.initView() : %s", e.getMessage()));
		}
	}   
}
