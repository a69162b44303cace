/*
 * Builds a GL battle effect of rock and spark sprites: the constructor places them at random
 * around the middle of the bounds, and onFinished gives each one its own animation set. A
 * container texture is centred in the bounds and holds three sprite batches: particleCount big
 * rocks, particleCount small rocks and four sparks. In onFinished the rocks share one fade-out and
 * one spin, each with its own translations, and the sparks share one scale and one fade. The dur
 * argument is stored as scale and shifts every duration by that many milliseconds. release frees
 * the three batches and then the container.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.ResourceUtil;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLRotateAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.ShaderHolder;
import jp.co.bellatix.gl.SpriteBatch;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

public class RockShowerView extends BattleEffectView
{

	private SpriteBatch bigRocks;
	private SpriteBatch smallRocks;
	private SpriteBatch sparks;
	private GLTexture container;
	private float scale;
	private int randomValue;
	
	public RockShowerView(Context context, Rect rect, float dur, ShaderHolder shaderHolder) 
	{
		super(context, rect);

		// A null rect returns before any batch or the container exists, so the null checks in
		// onFinished and release skip them.
		if (rect == null){
			return;
		}
		setBoundsRect(rect);
		scale = dur;

		// This one Rect is overwritten for every sprite and passed to each addSprite call in turn.
		Rect rockSize = new Rect(0,0,0,0);
		//center the container sprite
		container = new GLTexture(rect);
		container.setPositionInt(rect.width() / 2, rect.height() / 2);
		addView2(container);

		bigRocks = new SpriteBatch("btl_eff3_6_1.png", APKExpansionFilesDownloaderActivitya.particleCount, textureCache, shaderHolder);
		container.addView2(bigRocks);
		try{
			// For a 1200x800 rect, totalWidth is 85, totalHeight 80, iconWidth 100 and iconHeight
			// 80. With a random value of 250, the sprite is 150x90, left is 80 - 120 + 525 = 485
			// and top is 10 + 355 = 365. Sizes range from the icon size up to just under twice it.
			// A rect under 14 pixels wide makes a divisor 0, so % throws; the catch logs it and
			// keeps only the sprites already added.
			int totalWidth = rect.width() / 14;
			int totalHeight = rect.height() / 10;
			int iconWidth = rect.width() / 12;
			int iconHeight = rect.height() / 10;
			
			for (int layer = 0; layer < APKExpansionFilesDownloaderActivitya.particleCount; layer++){
				randomValue = Math.abs( ResourceUtil.randomInt());
				int currWidth = (int)(iconWidth + (randomValue % iconWidth));
				int currHeight = (int)(iconHeight + (randomValue % iconHeight));
				rockSize.left = (int)((randomValue % totalWidth) - rect.width() / 10 + ( (rect.width() - currWidth ) / 2));
				rockSize.top = (int)(randomValue % totalHeight + ( (rect.height() - currHeight ) / 2));
				rockSize.right = (int)(rockSize.left + currWidth);
				rockSize.bottom = (int)(rockSize.top + currHeight);
				GLTexture rockTexture = new GLTexture("btl_eff3_6_1.png");
				rockTexture.setBoundsRect(rockSize);
				bigRocks.addSprite(rockSize, -1);
			}
		}catch(Exception e){
			GlUtils.logError("RockView3", e);
		}
		
		smallRocks = new SpriteBatch("btl_eff3_4_1.png", APKExpansionFilesDownloaderActivitya.particleCount, textureCache, shaderHolder);
		container.addView2(smallRocks);
		try{

			// The random spread is half that of the big rocks, so small rocks cluster closer to
			// the centre with the same size range.
			int totalWidth = rect.width() / 28;
			int totalHeight = rect.height() / 20;
			int iconWidth = rect.width() / 12;
			int iconHeight = rect.height() / 10;

			for (int layer = 0; layer < APKExpansionFilesDownloaderActivitya.particleCount; layer++){
				randomValue = Math.abs( ResourceUtil.randomInt());
				int currWidth = (int)(iconWidth + (randomValue % iconWidth));
				int currHeight = (int)(iconHeight + (randomValue % iconHeight));
				rockSize.left = (int)((randomValue % totalWidth) - rect.width() / 10 + ( (rect.width() - currWidth ) / 2));
				rockSize.top = (int)(randomValue % totalHeight + ( (rect.height() - currHeight ) / 2));
				rockSize.right = (int)(rockSize.left + currWidth);
				rockSize.bottom = (int)(rockSize.top + currHeight);
				
				smallRocks.addSprite(rockSize, -1);
			}
		}catch(Exception e){
			GlUtils.logError("RockView3", e);
		}

		// Exactly four spark sprites, unlike the rock batches, whose count follows particleCount.
		sparks = new SpriteBatch("btl_eff3_5_1.png", 4, textureCache, shaderHolder);
		container.addView2(sparks);

		try{
			// Both sides use the width, so each spark is a square. For 1200x800 the side is 666,
			// left is -333 + 267 = -66 and top is -333 + 67 = -266. All four sprites get the same
			// rect, and only their animations separate them.
			int currWidth = (int)(rect.width() / 1.8f);
			int currHeight = (int)(rect.width() / 1.8f);
			int totalSpWidth = rect.width() / 3;
			for (int layer = 0; layer < 4; layer++){
				rockSize.left = (int)(((-currWidth) / 2.0f) + ( (rect.width() - currWidth ) / 2));
				rockSize.top = (int)( ((-currHeight) / 2.0f) + ( (rect.height() - currHeight) / 2));
				rockSize.right = (int)(rockSize.left + currWidth);
				rockSize.bottom = (int)(rockSize.top + currHeight);
				sparks.addSprite(rockSize, -1);
			}
		}catch(Exception e){
			GlUtils.logError("RockView3", e);
		}

	}
	
	
	@Override
	public void onFinished() 
	{
		Rect rect = getBoundsRect();

		int rockWidth = rect.width() / 5;
		int rockHeight = rect.height() / 7;
		
		float newScale = rect.width() / 7.0f * 5.0f;
		float circleYEnd = rect.height() / 2.0f; 

		DecelerateInterpolator deceInterpolator = new DecelerateInterpolator();
		AccelerateInterpolator accInterpolator = new AccelerateInterpolator();
		// With scale 100, midDur is 800 ms and longDur is 1100 ms. The hide fade then lasts 400 ms
		// and starts after 400 ms.
		long midDur = (long) (700.0f + scale);
		long longDur = (long) (1000.0f + scale);


		// This hideAnim instance, like myRot, is added to the set of every rock in both batches.
		AlphaAnimation2 hideAnim = new AlphaAnimation2(1.0f, 0.0f);
		hideAnim.setDuration((long) (500.0f - scale));
		hideAnim.setStartOffset((long) (300.0f + scale));
		hideAnim.setInterpolator(deceInterpolator);
		hideAnim.setFillAfter(true);

		// Spins from 360 back to 0 over midDur.
		GLRotateAnimation myRot = new GLRotateAnimation(360, 0, 1, 0.5f, 1, 0.5f);
		myRot.setDuration(midDur);
		myRot.setInterpolator(deceInterpolator);

		if (bigRocks != null){
			for (int layer = 0; layer < bigRocks.getSpriteCount(); layer++){

				int calcR = Math.abs( ResourceUtil.randomInt());
				// The step is 120 divided by 1 to 6, giving 120, 60, 40, 30, 24 or 20 degrees per
				// layer. For example, a step of 40 at layer 9 gives exactly 360, which is changed
				// to 350. Other values over 360 pass unchanged.
				int calAng = 120 / (calcR % 6 + 1) * layer + 0;
				if (calAng == 360){
					calAng = 350;
				}
				// The angle is offset by PI before dividing by 180. For example, 40 gives (40 +
				// 3.1416) / 180, about 0.2397.
				float radian = (float) ((calAng + Math.PI) / 180.0);

				// For width 1200 and rockWidth 240, the factor lies between -1500 and -1261, so
				// the sign of tCircleX is the opposite of the cosine's. The Y value is r %
				// rockHeight plus a quarter height plus 3, and sin adds at most 1.
				float tCircleX = (float) (Math.cos(radian) * (calcR % rockWidth - rect.width() / 4.0f * 5.0f));
				double sin = Math.sin(radian);
				float tCircleY = (float) (calcR % rockHeight + (rect.height() / 4.0f + 3.0f) + sin);

				TranslateSprite mTrans1 = new TranslateSprite(0, tCircleX, 0, tCircleY);
				mTrans1.setDuration(midDur);
				mTrans1.setInterpolator(deceInterpolator);

				// For width 1200 this is about 166.4. Its sign is set against tCircleX, so this
				// second move runs back toward the other side.
				float moveAng = rect.width() / 7.0f - 5.0f;
				if (tCircleX >= 0){
					moveAng *= -1;
				}
				TranslateSprite mTrans2 = new TranslateSprite(0, moveAng, 0, 0);
				mTrans2.setDuration(midDur);
				mTrans2.setInterpolator(deceInterpolator);

				// The accelerate interpolator makes this half-height drop speed up like a fall.
				TranslateSprite mTrans3 = new TranslateSprite(0, 0, 0, circleYEnd);
				mTrans3.setDuration(midDur);
				mTrans3.setInterpolator(accInterpolator);

				AnimationSet2 mAnimationSet = new AnimationSet2();
				mAnimationSet.addAnimation(hideAnim);
				mAnimationSet.addAnimation(mTrans1);
				mAnimationSet.addAnimation(mTrans2);
				mAnimationSet.addAnimation(mTrans3);
				mAnimationSet.addAnimation(myRot);
				mAnimationSet.setFillAfter(true);

				bigRocks.startAnimation(mAnimationSet, layer);

			}
		}
		if (smallRocks != null){
			// The X factor is r % rockWidth times 1.25 widths, so small rocks can be thrown much
			// farther than big ones.
			float smallRand = rect.width() * 1.25f;
			float smallYBase = rect.height() + 0.75f;
			for (int layer = 0; layer < smallRocks.getSpriteCount(); layer++){
				int calcR = Math.abs( ResourceUtil.randomInt());
				// With r % 6 of 0 at layer 3, the angle is -(120 - 3) = -117. Only exactly -360 is
				// changed.
				int calAng = 0 - (120 / (calcR % 6 + 1) - layer);
				if (calAng == -360){
					calAng = -350;
				}
				float radian = (float) ((calAng - Math.PI) / 180.0);

				float tCircleX = (float) (Math.cos(radian) * (calcR % rockWidth * smallRand));
				float tCircleY = (float) (Math.sin(radian) + (calcR % rockHeight + smallYBase));

				TranslateSprite mTrans1 = new TranslateSprite(0, tCircleX, 0, tCircleY);
				mTrans1.setDuration(longDur);
				mTrans1.setInterpolator(deceInterpolator);

				// For width 1200 this is about 857, again signed against tCircleX.
				float moveAng = rect.width() / 7.0f * 5.0f;
				if (tCircleX >= 0){
					moveAng *= -1;
				}
				TranslateSprite mTrans2 = new TranslateSprite(0, moveAng, 0, 0);
				mTrans2.setDuration(midDur);
				mTrans2.setInterpolator(deceInterpolator);

				TranslateSprite mTrans3 = new TranslateSprite(0, 0, 0, circleYEnd);
				mTrans3.setDuration(midDur);
				mTrans3.setInterpolator(accInterpolator);

				AnimationSet2 mAnimationSet = new AnimationSet2();
				
				mAnimationSet.setFillAfter(true);
				mAnimationSet.addAnimation(hideAnim);
				mAnimationSet.addAnimation(mTrans1);
				mAnimationSet.addAnimation(mTrans2);
				mAnimationSet.addAnimation(mTrans3);
				mAnimationSet.addAnimation(myRot);

				smallRocks.startAnimation(mAnimationSet, layer);
			}
		}
		if (sparks != null){
			// Every spark shares this fade from 1 to 0 and the scale from 1 to 3 times over
			// longDur.
			AlphaAnimation2 myAlpha = new AlphaAnimation2(1.0f, 0.0f);
			myAlpha.setDuration(longDur);
			myAlpha.setInterpolator(deceInterpolator);
			myAlpha.setFillAfter(true);

			GLScaleAnimation myScale = new GLScaleAnimation(1, 3, 1, 3, 1, 0.5f, 1, 0.5f);
			myScale.setDuration(longDur);
			myScale.setInterpolator(deceInterpolator);

			float widMoveX = rect.width() / 9.0f;
			float widMoveY = rect.height() / 13.0f;
			for (int batchIndex = 0; batchIndex < sparks.getSpriteCount(); batchIndex++){
				int calcR = Math.abs( ResourceUtil.randomInt());

				// cos and sin stay within 1, so each spark moves about width/9 left and height/13
				// up, within one unit. For 1200x800 that is about -133 and -62.
				float calAng = (float) ((360 / (calcR % 10 + 1) * batchIndex + Math.PI) / 180.0);

				float left = (float) (Math.cos(calAng) - widMoveX);
				float top  = (float) (Math.sin(calAng) - widMoveY);
				TranslateSprite mTrans = new TranslateSprite(0, left, 0, top);
				mTrans.setDuration(longDur);
				mTrans.setInterpolator(deceInterpolator);
				AnimationSet2 mAnimationSet = new AnimationSet2();
				mAnimationSet.addAnimation(mTrans);
				mAnimationSet.addAnimation(myScale);
				mAnimationSet.addAnimation(myAlpha);

				mAnimationSet.setFillAfter(true);

				sparks.startAnimation(mAnimationSet, batchIndex);

			}
		}
	
	}

	
	/**
	 * Releases the sparks, both rock batches and then the container, and nulls each one, so a
	 * second call does nothing.
	 */
	@Override
	public void release() 
	{
		if (sparks != null){
			sparks.release();
			sparks = null;
		}
		if (bigRocks != null){
			bigRocks.release();
			bigRocks = null;
		}
		
		if (smallRocks != null)
		{
			smallRocks.release();
			smallRocks = null;
		}
		if (container != null)
		{
			container.release();
			container = null;
		}
	}


}
