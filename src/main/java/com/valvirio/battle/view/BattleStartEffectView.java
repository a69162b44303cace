/*
 * Composes the battle start animation as one GL view holding a white flash layer and six image
 * layers taken from a layout source: three per caption, including a duplicate of each first image.
 * In phase 0, playPhase shows the images and fades the flash and the second images. In phase 1, it
 * slides the first images and their duplicates apart in opposite directions while fading them.
 * release() frees every child before the base texture.
 */
package com.valvirio.battle.view;

import android.graphics.Color;
import android.graphics.Rect;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.RepeatTimer;
import com.valvirio.config.dialog.TutorialLayout;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

/**
 * 戦闘開始演出のView
 */
public class BattleStartEffectView extends GLTexture {
	
	private static final String TAG = BattleStartEffectView.class.getSimpleName();
	
	/**
	 * Full-width white layer built from a one-pixel bitmap; stays null if its creation throws.
	 */
	private GLTexture flashView;
	
	private GLTexture battleImage1;
	/**
	 * Second copy of battle_image1, moved in the opposite direction to battleImage1 in phase 1.
	 */
	private GLTexture battleImage1Alt;
	private GLTexture battleImage2;
	
	private GLTexture startImage1;
	private GLTexture startImage1Alt;
	private GLTexture startImage2;

	/**
	 * @param data 画像の取得元
	 * @param array 表示領域
	 */
	public BattleStartEffectView(TutorialLayout data, Rect array) {
		// The base view spans from the origin to the display rectangle's right and bottom edges;
		// for example, Rect(20, 0, 300, 200) gives (0, 0, 300, 200).
		super(new Rect(0, 0, array.right, array.bottom));
		
		// フラッシュ用の白いView（生成失敗時は無視する）
		try{
			flashView = new GLTexture(GlUtils.createSinglePixelBitmap(Color.WHITE));
			// The flash is widened by the left inset: with Rect(20, 0, 300, 200), its bounds are
			// (0, 0, 320, 200).
			flashView.setBoundsRect(new Rect(0, 0, array.right + array.left, array.bottom));
			GlUtils.logInfo(TAG, "flashViewFrame = " + flashView.getBoundsRect().toShortString());
			this.addView2(flashView);
		}catch(Exception e){
		}
		
		// battleImage1
		{
			battleImage1 = data.createGlImage("battle_image1");
			// Index 4 is the starting value for every image; phase 0 sets each image to 0.
			battleImage1.setIndex(4);
			this.addView2(battleImage1);
		}
		// battleImage1Alt
		{
			battleImage1Alt = data.createGlImage("battle_image1");
			battleImage1Alt.setIndex(4);
			this.addView2(battleImage1Alt);
		}
		// battleImage2
		{
			battleImage2 = data.createGlImage("battle_image2");
			battleImage2.setIndex(4);
			this.addView2(battleImage2);
		}
		// startImage1
		{
			startImage1 = data.createGlImage("start_image1");
			startImage1.setIndex(4);
			this.addView2(startImage1);
		}
		// startImage1Alt
		{
			startImage1Alt = data.createGlImage("start_image1");
			startImage1Alt.setIndex(4);
			this.addView2(startImage1Alt);
		}
		// startImage2
		{
			startImage2 = data.createGlImage("start_image2");
			startImage2.setIndex(4);
			this.addView2(startImage2);
		}
		
		this.setIndex(APKExpansionFilesDownloaderActivitya.viewVisibility);
	}
	
	/**
	 * 子Viewを解放します 
	 */
	public void releaseViews() {

		// Each child is released through GlUtils and then by itself, and is nulled so that a
		// repeated call skips it.
		if (battleImage1 != null) {
			GlUtils.releaseResource(this.battleImage1);
			battleImage1.release();
			battleImage1 = null;
		}
		if (battleImage1Alt != null) {
			GlUtils.releaseResource(this.battleImage1Alt);
			battleImage1Alt.release();
			battleImage1Alt = null;
		}
		if (battleImage2 != null) {
			GlUtils.releaseResource(this.battleImage2);
			battleImage2.release();
			battleImage2 = null;
		}
		if (startImage1 != null) {
			GlUtils.releaseResource(this.startImage1);
			startImage1.release();
			startImage1 = null;
		}		
		if (startImage1Alt != null) {
			GlUtils.releaseResource(this.startImage1Alt);
			startImage1Alt.release();
			startImage1Alt = null;
		}		
		if (startImage2 != null) {
			GlUtils.releaseResource(this.startImage2);
			startImage2.release();
			startImage2 = null;
		}		
		
		// Only the flash has its animation stopped before release.
		if (flashView != null) {
			GlUtils.releaseResource(this.flashView);
			flashView.stopAnimation();
			flashView.release();
			flashView = null;
		}
	}
	
	/**
	 * フェーズに応じてアニメーションを開始する
	 * 
	 * @param context タイマー
	 * @param phase フェーズ
	 * @return 画像が揃っておらずアニメーションできない場合true
	 */
	public boolean playPhase(RepeatTimer context, int phase) {	
	
		// Phase 0 uses all six images and the flash without null checks. A single AlphaAnimation2
		// from 1 to 0 over 500 ms, held at its end value, is shared by the flash, battleImage2 and
		// startImage2.
		if (phase == 0) {
			this.battleImage1.setIndex(0); 
			this.battleImage1Alt.setIndex(0); 
			this.battleImage2.setIndex(0); 
			this.startImage1.setIndex(0); 
			this.startImage1Alt.setIndex(0); 
			this.startImage2.setIndex(0); 
			{
				// flashViewのアニメーション
				AlphaAnimation2 animation = new AlphaAnimation2(1.0f, 0.0f);
				animation.setDuration(500L);		
				animation.setFillAfter(true);
				this.flashView.startAnimation(animation);
				this.battleImage2.startAnimation(animation);
				this.startImage2.startAnimation(animation);
			}
		} else if (phase == 1) {
			// Phase 1 checks only the four images it animates and returns true if any of them is
			// missing.
			if (this.battleImage1 == null || this.startImage1 == null || this.battleImage1Alt == null || this.startImage1Alt == null) {
				return true;
			}
			{
				// battleImage1のアニメーション
				Rect parentFrame = this.getBoundsRect();
				GlUtils.logInfo(TAG, "BattleStartEffectAfterGLViewframe = " + parentFrame.toString());
				AnimationSet2 set1 = new AnimationSet2();
				// Example: with a 640-wide parent, set1 gets -640 and set2 below gets +640 as the
				// translation's second argument, over 1000 ms, while the alpha fade runs for 500
				// ms.
				TranslateSprite trans1 =new TranslateSprite(0.0f, -parentFrame.width(), 0.0f, 0.0f);
				trans1.setDuration((long) 1000);
				set1.addAnimation(trans1);
				// alpha
				{
					AlphaAnimation2 anim = new AlphaAnimation2(1.0f, 0.0f);
					anim.setDuration((long) 500);
					set1.addAnimation(anim);
				}
				set1.setFillAfter(true);
				this.battleImage1.startAnimation(set1);
				this.startImage1.startAnimation(set1);
				// 逆方向へのアニメーション
				AnimationSet2 set2 = new AnimationSet2();
				TranslateSprite trans2 =new TranslateSprite(0.0f, parentFrame.width(), 0.0f, 0.0f);
				trans2.setDuration((long) 1000);
				set2.addAnimation(trans2);
				// alpha
				{
					AlphaAnimation2 anim = new AlphaAnimation2(1.0f, 0.0f);
					anim.setDuration((long) 500);
					set2.addAnimation(anim);
				}
				set2.setFillAfter(true);
				this.battleImage1Alt.startAnimation(set2);
				this.startImage1Alt.startAnimation(set2);
			}
		} else if (phase == 2) {
			// Phase 2 returns true without animating; any other phase number falls through to
			// false.
			return true;
		}
		return false;
	}

	@Override
	public void release() {
		this.releaseViews();
		// Children are freed before the base texture is released.
		super.release();
		GlUtils.logInfo(TAG, "dealloc");
	}
}
