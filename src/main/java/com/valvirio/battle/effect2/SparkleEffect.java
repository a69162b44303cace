/*
 * Layers two eight-frame sparkle animations inside a view that turns a quarter turn from a
 * starting angle. The constructor fills two lists of frame names and builds a sprite from each,
 * but only when bounds is non-null. onFinished starts the rotation and both frame sequences.
 * release frees the bitmap, clears the lists and releases both sprites. speedScale is static, so
 * changing it affects every instance's later onFinished calls.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.GLFrameAnimation;
import jp.co.bellatix.gl.GLRotateAnimation;

public class SparkleEffect extends BattleEffectView
{
	private ArrayList frameNamesFirst = null;
	
	private ArrayList frameNamesSecond = null;
	
	private GLFrameAnimation firstSprite, secondSprite;
	
	private float rotationBase = 0.0f;

	/**
	 * Shared by all instances; onFinished reads it for the rotation duration and both frame rates.
	 */
	public static float speedScale = 1.0f;
	private Bitmap dotBitmap = null;
	
	public SparkleEffect(Context context, Rect bounds, float orientation)
	{
		super(context, bounds);
		
		if (dotBitmap == null)
		{
			int dotSize = (int)(8.0f * RootViewController.getScale());
			dotBitmap = Bitmap.createBitmap(dotSize, dotSize, Bitmap.Config.ARGB_4444);
		}

		if (frameNamesFirst == null)
		{
			frameNamesFirst = new ArrayList();
			frameNamesFirst.add("btl_eff2_1_1.png");
			frameNamesFirst.add("btl_eff2_1_2.png");
			frameNamesFirst.add("btl_eff2_1_3.png");
			frameNamesFirst.add("btl_eff2_1_4.png");
			frameNamesFirst.add("btl_eff2_1_5.png");
			frameNamesFirst.add("btl_eff2_1_6.png");
			frameNamesFirst.add("btl_eff2_1_7.png");
			frameNamesFirst.add("btl_eff2_1_8.png");
		}
		if (frameNamesSecond == null)
		{
			frameNamesSecond = new ArrayList();
			frameNamesSecond.add("btl_eff2_2_1.png");
			frameNamesSecond.add("btl_eff2_2_2.png");
			frameNamesSecond.add("btl_eff2_2_3.png");
			frameNamesSecond.add("btl_eff2_2_4.png");
			frameNamesSecond.add("btl_eff2_2_5.png");
			frameNamesSecond.add("btl_eff2_2_6.png");
			frameNamesSecond.add("btl_eff2_2_7.png");
			frameNamesSecond.add("btl_eff2_2_8.png");
		}

		if (bounds != null)
		{
			setBoundsRect(bounds);
			
			// Start angle of the rotation in onFinished.
			rotationBase = orientation;

			// For a 128x128 bounds, the first sprite's rect is placed at 8,-288 and is 96 wide and
			// 384 tall, extending far above the view.
			float x = bounds.width() * 96.0f / 128.0f / 3.0f / 4.0f;
			float y = -2.0f * (bounds.height() * 192.0f / 128.0f * 3.0f / 4.0f);
			float w = bounds.width() * 96.0f / 128.0f;
			float h = 2 * bounds.height() * 192.0f / 128.0f;

			firstSprite = new GLFrameAnimation();
			
			if (frameNamesFirst != null)
			{
				Iterator iter = frameNamesFirst.iterator();
				String name;
				while (iter.hasNext())
				{
					name = (String)iter.next();
					if (name != null)
					{
						firstSprite.addFrameByName(name);
					}
				}
			}
			
			// The first sprite shows at 60% opacity, while the second exactly covers the bounds at
			// 75%.
			firstSprite.setViewRect((int)x, (int)y, (int)w, (int)h);
			firstSprite.setAlpha(0.600f);
			firstSprite.setIndex(4);
			addView2(firstSprite);
			
			secondSprite = new GLFrameAnimation();
			
			if (frameNamesSecond != null)
			{
				Iterator iter = frameNamesSecond.iterator();
				String name;
				while (iter.hasNext())
				{
					name = (String)iter.next();
					if (name != null)
					{
						secondSprite.addFrameByName(name);
					}
				}
			}
			
			secondSprite.setViewRect(0, 0, bounds.width(), bounds.height());
			secondSprite.setAlpha(0.750f);
			secondSprite.setIndex(4);
			addView2(secondSprite);
		}
	}
	
	@Override
	public void onFinished()
	{	
		// The end angle is 90 degrees past the start angle, so the view makes a quarter turn
		// from its orientation.
		GLRotateAnimation rotation = new GLRotateAnimation(rotationBase, (float)(90.0f + rotationBase), 1, 0.5f,
										  1, 0.5f);
		// 600 ms at the default speedScale.
		rotation.setDuration((long)(600 * speedScale));
		rotation.setInterpolator(new android.view.animation.AccelerateInterpolator());
		rotation.setFillAfter(true);
		startAnimation(rotation);
		
		// Both sprites move from index 4 to 0 once playback starts.
		firstSprite.setIndex(0);
		// With the default speedScale of 1.0 this rate is 0.6.
		firstSprite.setFrameRate(0.6f * speedScale, false);
		
		secondSprite.setIndex(0);
		secondSprite.setFrameRate(0.825f + speedScale, false);
	}
	
	@Override
	public void release()
	{
		// isRecycled keeps a second release from recycling the bitmap again.
		if (dotBitmap != null && !dotBitmap.isRecycled()) dotBitmap.recycle();
		
		if (frameNamesFirst != null)
		{
			frameNamesFirst.clear();
			frameNamesFirst = null;
		}
		if (frameNamesSecond != null)
		{
			frameNamesSecond.clear();
			frameNamesSecond = null;
		}
		
		// The null checks let release run on an instance built with null bounds, where neither
		// sprite exists.
		if (firstSprite != null) firstSprite.release();
		if (secondSprite != null) secondSprite.release();
		
		firstSprite = null;
		secondSprite = null;
	}
}
