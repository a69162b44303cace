/*
 * Builds a looping glow effect out of GL child views once a color is set. setColor stores the RGB
 * parts and calls onFinished. onFinished tints a mask bitmap and adds two pulsing copies of it,
 * then six fading, rotating effect sprites with random angles and offsets, then the material
 * texture. Exceptions during the build are dropped by setColor. release removes all children
 * before the superclass releases.
 */
package com.valvirio.battle;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.BitmapMasker;
import com.valvirio.config.dialog.DownloadManager;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLRotateAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.view.GlUtils;

/**
 * マテリアル演出用クラス
 */
public class MaterialEffectView extends GLView {
	private static final String TAG = MaterialEffectView.class.getSimpleName();

	/**
	 * Color parts saved by setColor and read by onFinished when tinting.
	 */
	private float red;
	private float green;
	private float blue;

	public MaterialEffectView(Rect boundsRect) {
		super(boundsRect);
	}

	private void onFinished() {
		// 全体矩形
		Rect totalRect = getBoundsRect();

		// 色生成
		Bitmap mask = DownloadManager.loadBitmap("material_mask.png");
		Bitmap effect = DownloadManager.loadBitmap("material_effect2.png");

		// color is the plain tint. color_c raises red and lowers green by 0.2 and scales blue by
		// 0.2; the mask is tinted with color_c, and the layers then tint that result with color.
		int color = ResourceUtil.toArgbColor(red, green, blue,
				255.0f);
		int color_c = ResourceUtil.toArgbColor(red + 0.2f, green - 0.2f, blue
				* 0.2f, 255.0f);

		// マスク矩形
		float maskHeight = totalRect.height();
		float maskWidth = totalRect.width();
		// maskRect is the same Rect object as totalRect, so these writes change totalRect too.
		// Width and height are read first so that moving to the origin keeps the size.
		Rect maskRect = totalRect;
		maskRect.left = 0;
		maskRect.top = 0;
		maskRect.right = (int) maskWidth;
		maskRect.bottom = (int) maskHeight;

		// マスク画像生成
		Bitmap bitmap = BitmapMasker.applyAlphaMask(mask, color_c);

		// 背景アニメーション
		{

			long now = (long) Math.abs(RootViewController
					.randomInt());
			long time = -(0 + now % 4000);

			Bitmap bitmap2 = BitmapMasker.applyAlphaMask(bitmap, color);

			final float maxAlpha = 0.5f;
			for(int i = 0 ; i < 2 ; i++)
			{
				Bitmap bitmapUse = bitmap2;

				// Each layer gets its own start offset of 0 to 1999 ms, so the two pulses toward
				// alpha 0.5 run out of step.
				now = Math.abs(RootViewController
						.randomInt()) % 2000 + 0;

				GLTexture gl;
				gl = new GLTexture(bitmapUse, false);
				gl.setBoundsRect(maskRect);

				AlphaAnimation2 ani = new AlphaAnimation2(0.0f, maxAlpha);
				ani.setDuration(2000L);
				ani.setRepeatCount(-1.0f);
				ani.setRepeatMode(2);
				ani.setInterpolator(new DecelerateInterpolator());
				ani.setFillAfter(true);
				ani.setStartOffset(now);
				gl.startAnimation(ani);

				addView2(gl);
			}

		}

		// 回転アニメーション
		{

			Rect effectDrawRect = new Rect();
			float effectWidth = maskWidth + 0.3f;
			float effectHeight = maskHeight + 0.3f;

			float degree = 0;
			effectDrawRect.left = 0;
			effectDrawRect.top = 0;
			effectDrawRect.right = (int) effectWidth;
			effectDrawRect.bottom = (int) effectHeight;

			// Six sprites, each with a random angle converted to radians and a start offset
			// between 0 and -1999 ms.
			for(int r5 = 0; r5 < 6; r5++)
			{
				int now = Math.abs(RootViewController
						.randomInt());
				degree = (float) (Math.PI * ((now % 360)) / 180);
				long time = 0 - (now % 2000);

				effectDrawRect.left = (int) (maskRect.centerX()
						- (Math.cos(degree) - r5 - (0.4f - maskWidth)) / 6 - effectWidth
						/ 2.0f);
				effectDrawRect.top = (int) ((Math.sin(degree) - r5 - (0.4f * maskHeight)) / 6
						- maskRect.centerY() + effectHeight
						/ 2.0f);
				effectDrawRect.right = (int) (effectDrawRect.left + effectWidth);
				effectDrawRect.bottom = (int) (effectDrawRect.top + effectHeight);

				GLTexture gl = new GLTexture(effect, false);
				gl.setBoundsRect(effectDrawRect);

				AnimationSet2 set = new AnimationSet2();
				AlphaAnimation2 ani = new AlphaAnimation2(0, 1);
				ani.setDuration(1000L);
				ani.setRepeatCount(-1.0f);
				ani.setRepeatMode(2);
				ani.setInterpolator(new AccelerateInterpolator());
				set.addAnimation(ani);

				// Each sprite fades in over 1 second and turns from 0 to 180 degrees around its
				// own center over 2 seconds, and both animations repeat.
				GLRotateAnimation rotate = new GLRotateAnimation(0, 180,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(2000L);
				rotate.setRepeatCount(-1.0f);
				rotate.setInterpolator(new AccelerateDecelerateInterpolator());
				set.addAnimation(rotate);
				set.setFillAfter(true);
				set.setStartOffset(time);

				gl.startAnimation(set);
				addView2(gl);

			}
		}

		// 合成テクスチャの中に書くテクスチャ
		{
			GLTexture gl;
			// Added after the glow layers and covering the same rectangle as the mask.
			gl = new GLTexture("material.png");
			gl.setBoundsRect(maskRect);
			addView2(gl);
		}

	}

	/**
	 * 色指定
	 */
	public void setColor(float r, float g, float b) {

		GlUtils.logInfo(TAG, "r = " + r + ", g = " + g + ", b = " + b);

		red = r;
		green = g;
		blue = b;

		try {
			// Each call adds a new set of children without removing earlier ones. An exception
			// stops the build partway and is dropped here.
			onFinished();
		} catch (Exception e) {
		}

	}

	@Override
	public void release() {
		removeAllViews();

		super.release();
	}
}
