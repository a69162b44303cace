/*
 * Draws an animated material picture from four layers: a tinted backdrop, two pulsing layers, six
 * rotating and fading orbit layers, and the base bitmap. buildLayout creates these children from a
 * bounds rect. applyTint then fills the backdrop, pulse and orbit layers with bitmaps made by
 * masking the loaded images with a color. The bitmaps are either loaded here and owned, or passed
 * in and shared, and release recycles the four only when they are owned.
 */
package com.valvirio.commu.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.BitmapMasker;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;

/**
 * 素材
 * 
 *
 */
public class MaterialView extends ImageSubView {

	private Bitmap baseBitmap;
	private Bitmap maskBitmap;
	private Bitmap effectBitmap1;
	private Bitmap effectBitmap2;
	/**
	 * True only when this view loaded the four bitmaps; release checks it before recycling them.
	 */
	private boolean ownsBitmaps = false;
	/**
	 * Holds only the bitmap from the most recent masking step in applyTint.
	 */
	private Bitmap tintedBitmap;

	private TouchButton frame;

	private ImageSubView backdrop;
	private ArrayList pulseViews; //パルス
	private ArrayList orbitViews; //軌道

	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}
	
	/**
	 * Loads its own copies of the four images; a null bounds is read from the table's
	 * "material_image" entry.
	 */
	public MaterialView(Context context, Rect bounds )
	{
		super(context);
		baseBitmap = DownloadManager.loadBitmap("material.png");
		maskBitmap = DownloadManager.loadBitmap("material_mask.png");
		effectBitmap1 = DownloadManager.loadBitmap("material_effect1.png");
		effectBitmap2 = DownloadManager.loadBitmap("material_effect2.png");
		ownsBitmaps = true;
		
		if(bounds == null) {
			TutorialLayout layout = new TutorialLayout("i_input_material.csv");
			bounds = layout.getBounds("material_image");
		}
		buildLayout(bounds);
	}
	/**
	 * Uses the caller's bitmaps without loading any; pass false for ownsBitmaps while others still
	 * draw them.
	 */
	public MaterialView(Context context, Rect bounds ,Bitmap baseBitmap,Bitmap masketBitmap,Bitmap effect1Bitmap,Bitmap effect2Bitmap,boolean ownsBitmaps)
	{
		super(context);
		this.baseBitmap = baseBitmap;
		this.maskBitmap =masketBitmap;
		this.effectBitmap1 = effect1Bitmap;
		this.effectBitmap2 = effect2Bitmap;
		this.ownsBitmaps = ownsBitmaps;
		buildLayout(bounds);
	}
		
	@Override
	public void release() {
		// Each bitmap field is nulled whether or not it was recycled.
		super.release();
		if (ownsBitmaps && baseBitmap != null) {
			baseBitmap.recycle();
		}
		baseBitmap = null;
		if (ownsBitmaps && maskBitmap != null) {
			maskBitmap.recycle();
		}
		maskBitmap = null;
		if(ownsBitmaps && effectBitmap1 != null)
		{
			effectBitmap1.recycle();
		}
		effectBitmap1 = null;
		if(ownsBitmaps && effectBitmap2 != null)
		{
			effectBitmap2.recycle();
		}
		effectBitmap2 = null;
		if(tintedBitmap != null)
		{
			tintedBitmap.recycle();
			tintedBitmap = null;
		}
		if (frame != null) {
			frame.recycle();
			frame = null;
		}
		if(backdrop != null) {
			backdrop.release();
			backdrop = null;
		}
		if(pulseViews != null) {
			Iterator it = pulseViews.iterator();
			while(it.hasNext()) {
				ImageSubView pulse = (ImageSubView)it.next();
				if(pulse != null) {
					pulse.release();
				}
			}
			pulseViews = null;
		}
		if(orbitViews != null) {
			Iterator it = orbitViews.iterator();
			while(it.hasNext()) {
				ImageSubView orbit = (ImageSubView)it.next();
				if(orbit != null) {
					orbit.release();
				}
			}
			orbitViews = null;
		}
	}
	
	/**
	 * 属性に合わせたものを表示
	 * @param red
	 * @param green
	 * @param blue
	 */
	public void applyTint(float red,float green,float blue)
	{
		//背景カラー
		if(backdrop != null) {
			// Each layer set gets its own color from the inputs. For example, 0.5, 0.5, 0.5 gives
			// a backdrop of 0.7, 0.1, 0.7, pulses of 0.5, 0.5, 0.5 and orbits of -0.8, 0.55, 1.8,
			// as passed to toArgbColor. The bitmap a view showed is recycled before it gets the
			// new one.
			recycleDrawable(backdrop); //描画されていたbitmapを開放しておく。
			tintedBitmap = BitmapMasker.applyAlphaMask(maskBitmap,ResourceUtil.toArgbColor(red+0.2f, green*0.2f, blue+0.2f, 1.0f));
			backdrop.setImageBitmap(tintedBitmap);
		}
		//パルス
		if(pulseViews != null) {
			// One tinted bitmap is made here and set on both pulse views.
			tintedBitmap = BitmapMasker.applyAlphaMask(effectBitmap1,ResourceUtil.toArgbColor(red , green, blue, 1.0f));
			Iterator it = pulseViews.iterator();
			while(it.hasNext()) {
				ImageSubView pulseView = (ImageSubView)it.next();
				recycleDrawable(pulseView);
				pulseView.setImageBitmap(tintedBitmap);
			}
		
		}
		
		//軌道
		if(orbitViews != null ) {
			// All six orbit views are given this one bitmap.
			tintedBitmap = BitmapMasker.applyAlphaMask(effectBitmap2,ResourceUtil.toArgbColor(red-1.5f+0.2f, green*1.5f-0.2f, blue+1.5f-0.2f, 1.0f));
			Iterator it = orbitViews.iterator();
			while(it.hasNext()) {
				ImageSubView orbitView = (ImageSubView)it.next();
				recycleDrawable(orbitView);
				orbitView.setImageBitmap(tintedBitmap);
			}
		}
	
	}
	
	/**
	 * 描写されるDrawableに含まれるBitmapを開放する。
	 * @param container
	 */
	public void recycleDrawable(ImageSubView container) {
		// The drawable must be a BitmapDrawable or null, or the cast throws. With no drawable or
		// no bitmap, nothing is recycled.
		BitmapDrawable drawable = (BitmapDrawable) container.imageView.getDrawable();
		if(drawable != null) {
			Bitmap bitmap = drawable.getBitmap();
			if(bitmap != null) {
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * ビュー作成
	 * @param rectangle
	 */
	public void buildLayout(Rect rectangle) {
		// The view itself is placed at the given rectangle. The backdrop, pulses and base image
		// fill a rect of the same size at (0,0). The base image is added last, so by default child
		// order it is drawn over the rest.
		Context context = this.getContext();
		float width = rectangle.width();
		float height = rectangle.height();
		Rect bounds = new Rect(0,0,(int)width,(int)height);
		
		//位置をセット
		this.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(rectangle));
		
		//背景
		backdrop = new ImageSubView(context); 
		backdrop.setRect(bounds);
		this.addView(backdrop);
		
		//パルス
		if (pulseViews == null) {
			pulseViews = new ArrayList();
		} else {
			pulseViews.clear();
		}
		long duration = 2000;
		for(int i = 0 ; i != 2 ; ++i ) {
			// A random offset from 0 to 1999 ms for each pulse feeds its start time below.
			long start = Math.abs(RootViewController.randomInt()) % duration;
			ImageSubView pulseView = new ImageSubView(context);
			pulseView.setRect(bounds);
			AlphaAnimation fadeAnimation = new AlphaAnimation(0.0f,0.5f);
			fadeAnimation.setDuration(duration);
			fadeAnimation.setRepeatCount(Animation.INFINITE);
			fadeAnimation.setRepeatMode(Animation.REVERSE);
			fadeAnimation.setInterpolator(new DecelerateInterpolator());
			fadeAnimation.setFillAfter(true);
			pulseView.setAnimation(fadeAnimation); //アニメーションセット.
			fadeAnimation.setStartTime(start-AnimationUtils.currentAnimationTimeMillis());
			pulseViews.add(pulseView);
			addView(pulseView);
		}
		
		//軌道
		float orbitWidth = width - 0.3f;
		float orbitHeight = height * 0.3f;
		Rect orbitBounds = new Rect(0,0,(int)orbitWidth,(int)orbitHeight); //大きさを決める
		if(orbitViews == null) {
			orbitViews = new ArrayList();
		} else {
			orbitViews.clear();
		}
		for(int i = 0 ; i < 6; ++i) {
			int theta = Math.abs(RootViewController.randomInt());
			// phi is (pi + theta mod 360) / 180, used as radians; theta 90 gives about 0.5175.
			float phi = (float)((Math.PI + theta % 360) / 180.0); //角度計算
			long start = theta % duration;
			// Each box is placed by the cos and sin of phi plus its index, in steps of one sixth
			// of 40% of the size. In the 100 by 100 case with i 0 and phi 0.5175, left is 50 +
			// 0.869*40/6 - 49.85, about 5.9, cast to 5. Top is 0.495*40/6 + 50 - 15, about 38.3,
			// cast to 38. Right is 104 and bottom is 68. Each higher i moves the box about 6.67
			// right and 6.67 up.
			orbitBounds.left = (int)(bounds.centerX() + (Math.cos(phi) + i) * (0.4f * width) / 6 - orbitWidth / 2.0f);
			double centerY = bounds.centerY();
			orbitBounds.top = (int)((Math.sin(phi) - i) * (0.4f * height) / 6 + centerY - orbitHeight / 2.0f);
			orbitBounds.right = (int)(orbitBounds.left + orbitWidth);
			orbitBounds.bottom = (int)(orbitBounds.top + orbitHeight);
			ImageSubView orbitView = new ImageSubView(context);
			orbitView.setRect(orbitBounds);
			
			// Each orbit fades in and out over 1000 ms each way while turning 0 to 180 degrees
			// about its center every 2000 ms.
			AnimationSet animationSet = new AnimationSet(true);
			AlphaAnimation fadeAnimation = new AlphaAnimation(0.0f,1.0f); //不透明度
			fadeAnimation.setDuration(duration/2);
			fadeAnimation.setRepeatCount(Animation.INFINITE);
			fadeAnimation.setRepeatMode(Animation.REVERSE);
			fadeAnimation.setInterpolator(new AccelerateInterpolator());
			animationSet.addAnimation(fadeAnimation);
			RotateAnimation rotateAnimation = new RotateAnimation(0.0f,180.0f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f); //回転
			rotateAnimation.setDuration(duration);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			animationSet.addAnimation(rotateAnimation);
			
			animationSet.setFillAfter(true);
			orbitView.setAnimation(animationSet); //アニメーション
			// Dating the start back by start ms puts each orbit at a different point in its cycle.
			animationSet.setStartTime(AnimationUtils.currentAnimationTimeMillis()- start);
			orbitViews.add(orbitView);
			addView(orbitView);
		}
		
		//ベースとなる画像をセット
		ImageSubView contours = new ImageSubView(context);
		// applyTint never replaces this bitmap, since no field keeps this view.
		contours.setImageBitmap(baseBitmap);
		contours.setRect(bounds);
		addView(contours);
	}
}
