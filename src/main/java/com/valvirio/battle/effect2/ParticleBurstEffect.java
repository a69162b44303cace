/*
 * Builds a burst of particle textures scattered around the centre of a base image, then animates
 * them converging inward while an overlay grows, spins and fades in. The constructor creates a
 * base texture with an overlay child. It also creates a group view at the bounds centre, holding
 * particles at random angles and radii, and keeps them in a list. onFinished starts the overlay's
 * scale, spin and fade set, moves each particle to the group origin at its own start time, and
 * spins the whole group. When the overlay's fade ends, BurstEndListener fades out the group and
 * base, and SpriteAlphaListener shows each particle as its move starts.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.ResourceUtil;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationListener;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLRotateAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

public class ParticleBurstEffect extends BattleEffectView
{
	/**
	 * Package-private so BurstEndListener can fade it out.
	 */
	GLTexture baseSprite;
	private GLTexture overlaySprite;
	/**
	 * Package-private for the same listener; every particle is its child.
	 */
	GLView particleGroup;
	
	private GLScaleAnimation scaleTween;
	private GLRotateAnimation spinTween;
	private AlphaAnimation2 fadeTween;
	private AnimationSet2 tweenSet;
	
	/**
	 * Particles in creation order; onFinished walks this list to animate each one.
	 */
	private ArrayList particles;
	/**
	 * Extra time added to the durations and start times in onFinished; most of those multiply by
	 * 1000, so it acts as seconds there.
	 */
	private float duration; 
	
	public ParticleBurstEffect(Context context, Rect bounds, float time)
	{
		super(context, bounds);

    	if (bounds != null)
    	{
    		int particleWidth, particleHeight;
    		float dist, orientation;
    		Rect rect;
    		GLTexture egg;
    		
			try
			{
	   			this.setBoundsRect(bounds);
	   			
				rect = new Rect(0, 0,  bounds.width(), bounds.height());

				duration = time;
				baseSprite = new GLTexture(rect);
				baseSprite.setBoundsRect(rect);
				addView2(baseSprite);
				
	            // A failed overlay load is only logged; the base and particles are still built,
	            // and onFinished skips the overlay when it is null.
	            try
	            {
	            	overlaySprite = new GLTexture("btl_eff10_3_1.png");
	    			overlaySprite.setBoundsRect(rect);
	    			baseSprite.addView2(overlaySprite);
	            }
	            catch (Exception e)
	            {
	                GlUtils.logError("GLViewException", e);
	            }

				
				particles = new ArrayList();
				
				particleGroup = new GLView();
				// The group sits at the bounds centre, so each particle rect below is an offset
				// from that centre.
				particleGroup.setPositionInt(bounds.width() / 2, bounds.height() / 2);
				particleGroup.setAlpha(0.0f);
				addView2(particleGroup);
				
				// For a width of 384, particleWidth is 192 and sets the scatter radius, and
				// particleHeight, the side of each square particle, is 384*80/192 = 160.
				particleWidth = (int)(bounds.width() / 2);
				particleHeight = (int)(bounds.width() * 80 / 192);
				
				for (int i = 0; i < APKExpansionFilesDownloaderActivitya.particleCount; i++)
	            {
					// Random angle in radians, from 0 up to 2π.
					dist = (float)(Math.random() * 360.0 * Math.PI / 180);
					// The remainder lies in -191..191 for particleWidth 192; divided by 4 and made
					// positive it is 0..47, and adding 48 gives a radius of 48..95.
					orientation = Math.abs(ResourceUtil.randomInt() % particleWidth / 4) + particleWidth / 4;
					rect = new Rect();
					// The top-left corner lies on the circle, and the square extends right and
					// down from it.
					rect.left = (int)(Math.cos(dist) * orientation);
					rect.top = (int)(Math.sin(dist) * orientation);
					rect.right = rect.left + particleHeight;
					rect.bottom = rect.top + particleHeight;
					
					// Half the time a particle on the right is mirrored to the left and pushed a
					// further particleWidth/2 out; left 60 with particleWidth 192 becomes -156.
					if (Math.random() >= 0.5)
					{
						if (rect.left > 0)
						{
							rect.left = -(Math.abs(rect.left) + (particleWidth / 2));
							rect.right = rect.left + particleHeight;
						}
					}
					
					// Same mirroring for the vertical offset.
					if (Math.random() >= 0.5)
					{
						if (rect.top > 0)
						{
							rect.top = -(Math.abs(rect.top) + (int)(particleWidth / 2));
							rect.bottom = rect.top + particleHeight;
						}
					}
					
					egg = new GLTexture("btl_eff10_4_1.png");
					egg.setBoundsRect(rect);
					egg.setAlpha(0.0f);
					
					particleGroup.addView2(egg);
					particles.add(egg);
	            }
			}
			catch (Exception e)
			{
                GlUtils.failWith("GLViewException", "Can not create GLView instance", e);
			}			

   			setIndex(4);
    	}
	}
	
	@Override
	public void onFinished()
	{
		AnimationSet2 particleTween;
		TranslateSprite translate;
		float delaySec;

		Rect rct = baseSprite.getBoundsRect();
		int w = rct.width();
		int h = rct.height();
		Rect rect = new Rect(0, 0,  w, h);
		
		tweenSet = new AnimationSet2();
		// Grows from zero to full size about the base's centre.
		scaleTween = new GLScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, rect.width() / 2, rect.height() / 2);
		scaleTween.setDuration((long)(1000.0f + 0.6f * duration));
		scaleTween.setFillAfter(true);
		tweenSet.addAnimation(scaleTween);


		spinTween = new GLRotateAnimation(-360.0f, 0.0f, 1, 0.5f, 
										  1, 0.5f);
		spinTween.setDuration((long)(1000.0f * (1.5f + duration)));
		spinTween.setFillAfter(true);
		tweenSet.addAnimation(spinTween);
		
		fadeTween = new AlphaAnimation2(0.0f, 1.0f);
		fadeTween.setDuration((long)(1000.0f * (0.4f + duration)));
		fadeTween.setFillAfter(true);
		fadeTween.setRepeatCount(0.0f);
		fadeTween.setRepeatMode(2);
		fadeTween.setInterpolator(new android.view.animation.DecelerateInterpolator());
		tweenSet.addAnimation(fadeTween);
		// When this fade ends, the group and base start fading out.
		fadeTween.setListener(new BurstEndListener(this));

		if (overlaySprite != null)
		{
			overlaySprite.startAnimation(tweenSet);
		}
		
		
		// One fade from 0.7 to 0 is shared by every particle's set.
		AlphaAnimation2 alpha = new AlphaAnimation2(0.7f, 0.0f);
		alpha.setDuration((long)(1000.0f * (0.3f + duration)));
		
		int l, t, r, b;
		int i = 0;
		for (Iterator<GLView> itr = particles.iterator(); itr.hasNext();)
		{
			GLView particle = itr.next();
			if (particle != null)
			{
				particleTween = new AnimationSet2();
				rect = particle.getBoundsRect();
				l = rect.left;
				t = rect.top;
				r = rect.width();
				b = rect.height();
				// i starts at 0 and decreases, so delaySec is 0, -0.03, -0.06 and so on, and each
				// later particle starts 30 ms earlier; with duration 0.5 the third starts 440 ms
				// from now.
				delaySec = 0.03f * (float)i;
				i--;
				// Moves the particle's centre to the group origin: left -156, top 20 and size 160
				// give a move of 76 and -100.
				translate = new TranslateSprite(0.0f, -(l + r / 2), 0.0f, -(t + b / 2));
				translate.setDuration((long)(1000.0f * (0.3f + duration)));
				translate.setFillAfter(true);
				particleTween.addAnimation(translate);
				particleTween.addAnimation(alpha);
				particleTween.setFillAfter(true);
				
				AnimationListener listener = new SpriteAlphaListener(this, particle);
				particleTween.setListener(listener);
				
				particle.startAnimation(particleTween, System.currentTimeMillis() + (long)(1000.0f * (duration + delaySec)));
			}
		}
		
		// The group itself spins a full turn back to 0.
		spinTween = new GLRotateAnimation(-360.0f, 0.0f);
		spinTween.setDuration((long)(1000.0f * (0.6f + duration)));
		spinTween.setFillAfter(true);
		particleGroup.startAnimation(spinTween);
		
		
		setIndex(0);
	}
	
	@Override
	public void release()
	{
		super.release();
		removeAllViews();
	}
}
