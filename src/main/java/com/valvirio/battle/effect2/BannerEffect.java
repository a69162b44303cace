/*
 * Builds a banner strip whose height is the bounds width times 80/260, placed a little above the
 * vertical centre, and animates it when onFinished runs. The constructor creates the texture only
 * when bounds is non-null, so setText and onFinished need an instance built with bounds. setText
 * loads an image into the texture's current rect. onFinished runs a slide by offsetY together with
 * a fade-in and a delayed fade-out, then records startTime.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TranslateSprite;

public class BannerEffect extends BattleEffectView
{
	private GLTexture bannerSprite;
	
	public float timeScale;
	
	public long startTime;
	
	public float offsetY = 0.0f;
	
	public BannerEffect(Context context, Rect bounds)
	{
		super(context, bounds);
		
		if (bounds != null)
		{
			int w, h;
			
    		setBoundsRect(bounds);
			
			w = bounds.width();
			// Height keeps the 260:80 ratio to the width; a width of 520 gives 160.
			h = bounds.width() * 80 / 260;
			
			// This is taken before the rect is edited, so it uses the caller's height: a 400-high
			// bounds gives 20.
			offsetY = 0.05f * bounds.height();
			
			// The caller's Rect is changed in place and reused as the texture's rect; with height
			// 400 and h 160, top becomes 200 - 20 - 80 = 100.
			bounds.left = 0;
			bounds.top = (int)((bounds.height() / 2) - 0.05f * bounds.height() - h/2);
			bounds.right = w + bounds.left;
			bounds.bottom = bounds.top + h;
			
    		bannerSprite = new GLTexture(bounds);
			bannerSprite.setBoundsRect(bounds);
    		addView2(bannerSprite);
			
			timeScale=1.0f;
		}
	}
	
	@Override
	public void onFinished()
	{
		TranslateSprite translate = null;
		AlphaAnimation2 alpha = null;
		AnimationSet2 tweenSet = new AnimationSet2();
		
		// Moves by offsetY, the same amount the strip was raised by, so it ends centred.
		translate = new TranslateSprite(0, 0.0f, 0.0f, offsetY);
		translate.setDuration((long)(int)(400.0f + this.timeScale));
		translate.setInterpolator(new android.view.animation.DecelerateInterpolator());
		tweenSet.addAnimation(translate);
		
		alpha = new AlphaAnimation2(0.0f, 1.0f);
		alpha.setDuration((long)(50.0f - timeScale));
		alpha.setFillAfter(true);
		tweenSet.addAnimation(alpha);
		
		alpha = new AlphaAnimation2(1.0f, 0.0f);
		// The fade-out waits for its start offset, and fill-after keeps the banner hidden once it
		// ends.
		alpha.setStartOffset((long)(200.0f - timeScale));
		alpha.setDuration((long)(300.0f * this.timeScale));
		alpha.setFillAfter(true);
		tweenSet.addAnimation(alpha);
		
		tweenSet.setFillAfter(true);
		bannerSprite.startAnimation(tweenSet);
		
		startTime = System.currentTimeMillis();
	}
	
	
	public void setText(String name)
	{
		Rect bounds = bannerSprite.getBoundsRect();
		
		bannerSprite.loadFile(name, bounds);
	}

	
	@Override
	public void release()
	{
        bannerSprite = null;
        removeAllViews();
        
	}
}
