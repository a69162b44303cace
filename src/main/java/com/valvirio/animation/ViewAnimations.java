/*
 * Builds view animations that continue from whatever state a view's running animation is in right
 * now. Each getter samples the view's current Animation at the current animation time into a
 * Transformation and reads alpha, scale or translation from it. Each builder uses that value as
 * its start, runs for 1000 minus timeOffset milliseconds, and keeps its end state through
 * fill-after.
 */
package com.valvirio.animation;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityInit;

public class ViewAnimations extends Animation
{
	static
	{
		APKExpansionFilesDownloaderActivityInit.init();
	}

	/**
	 * With no view or no animation this returns 0, not the view's own alpha, so a fade built for
	 * an unanimated view starts fully transparent.
	 */
	public static float getViewAlpha(View view)
	{
		if( view != null )
		{
			Animation ani = view.getAnimation();
	
			//アニメーションセット
			if( ani != null)
			{
				Transformation trans = new Transformation();
				ani.getTransformation(AnimationUtils.currentAnimationTimeMillis(), trans);
				return trans.getAlpha();
			}
		}
		return 0;
	}
	//透明度アニメ
	public static AlphaAnimation fadeAnimation(View view, float timeOffset, float alpha)
	{
		float from = getViewAlpha(view);
		AlphaAnimation ani = new AlphaAnimation(from, alpha);
		// For example, timeOffset 250 gives 750 ms, and the cast truncates so 250.5 gives 749; a
		// timeOffset above 1000 gives a negative duration, which Animation.setDuration rejects.
		ani.setDuration((long) (1000 - timeOffset));
		ani.setFillAfter(true);
		return ani;
	}
	
	public static PointF getViewScale(View view)
	{
		// Identity scale is returned when there is no view, no animation or no matrix.
		float x = 1, y = 1;

		if( view != null )
		{
			Animation ani = view.getAnimation();
			//アニメーションセット
			if( ani != null)
			{
				Transformation trans = new Transformation();
				ani.getTransformation(AnimationUtils.currentAnimationTimeMillis(), trans);
				Matrix mat = trans.getMatrix();
				if( mat != null )
				{
	                // Matrix.getValues fills nine entries, so this array must be at least that
	                // long.
	                float[] values = new float[APKExpansionFilesDownloaderActivityInit.matrixValueCount];
	                mat.getValues(values);
	                x = values[Matrix.MSCALE_X];
	                y = values[Matrix.MSCALE_Y];
				}
			}
		}
		return new PointF(x, y);
	}
	

	//スケールアニメ
	public static ScaleAnimation scaleAnimation(View view, float timeOffset, float x, float y,
			float pivotXOffset, float pivotYOffset)
	{
		PointF p = getViewScale(view);
		float pivotX = 0, pivotY = 0;
		
		if(view != null){
			ViewGroup.LayoutParams lp = view.getLayoutParams();	//軸の設定
	        if( lp != null ){
	        	// The pivot is in pixels, the offsets being fractions of the view's size. With width
	        	// 200, height 100 and offsets 0.5, it is (100, 50). Without layout params it stays at (0, 0).
	        	pivotX = (float)( view.getWidth() * pivotXOffset );
	        	pivotY = (float)( (float)view.getHeight() * pivotYOffset );
	        }
		}
       
		ScaleAnimation ani = new ScaleAnimation(p.x, x, p.y, y, pivotX, pivotY);
		ani.setDuration((long) (1000 - timeOffset));
		ani.setFillAfter(true);
		return ani;

	}
	
	public static ScaleAnimation scaleAroundCenter(View view, float timeOffset, float x, float y)
	{
		// 0.5 is passed as a fraction of the width and of the height.
		return scaleAnimation(view, timeOffset, x, y, 0.5f, 0.5f);
	}

	
	public static PointF getViewTranslation(View view)
	{
		// Zero offset is the fallback, so the new animation then starts at the view's layout
		// position.
		float x = 0, y = 0;
		
		if( view != null )
		{
			Animation ani = view.getAnimation();
			//アニメーションセット
			if( ani != null)
			{
				Transformation trans = new Transformation();
				ani.getTransformation(AnimationUtils.currentAnimationTimeMillis(), trans);
				Matrix mat = trans.getMatrix();
				if( mat != null )
				{
	                float[] values = new float[APKExpansionFilesDownloaderActivityInit.matrixValueCount];
	                mat.getValues(values);
	                x = values[Matrix.MTRANS_X];
	                y = values[Matrix.MTRANS_Y];
				}
			}
		}
		return new PointF(x, y);
	}

	//移動アニメ
	public static TranslateAnimation translateAnimation(View view, float timeOffset, float x, float y)
	{
		PointF p = getViewTranslation(view);
		// These are pixel deltas from the view's layout position, not absolute coordinates.
		TranslateAnimation ani = new TranslateAnimation(p.x, x, p.y, y);
		ani.setDuration((long) (1000 - timeOffset));
		ani.setFillAfter(true);
		return ani;
	}
}
