/*
 * Recolours a bitmap to the mask colour's RGB and scales each pixel's alpha by the mask's alpha.
 * It works on a mutable ARGB_8888 copy, leaves the input unchanged and returns null for null
 * input; a StopWatch times the whole call.
 */
package com.valvirio.config.dialog;

import android.graphics.Bitmap;

import jp.co.bellatix.gl.StopWatch;

/**
 * Bitmapにアルファマスクを適用する.
 */
public class BitmapMasker {
	/** maskColor のRGBで塗りつぶし、各ピクセルのアルファ値から maskColor のアルファ比率を減算する */
	public static Bitmap applyAlphaMask(Bitmap image, int maskColor){
		StopWatch watch = new StopWatch("maskImage", true);

		Bitmap newImage = null;

		if(image != null){

			newImage = image.copy(Bitmap.Config.ARGB_8888, true);

			int width = image.getWidth(), height = image.getHeight();

			int r = ((maskColor & 0x00ff0000) >>> 16);
			int g = ((maskColor & 0x0000ff00) >>> 8);
			int b = ((maskColor & 0x000000ff));

			// Alpha scale from 0 to 1. For example, mask alpha 0x80 gives 128/255 ≈ 0.502, so a
			// pixel alpha of 200 becomes 100 after the int cast truncates.
			float d = ((maskColor & 0xff000000) >>> 24) / 255.0f;

			int[] imgs = new int[width * height];

			newImage.getPixels(imgs, 0, width, 0, 0, width, height);

			for(int i = 0; i < height; i++){
				for(int j = 0; j != width; j++){
					// Row-major index that matches the stride of width used by getPixels and
					// setPixels.
					int dx = (i * width + j);
					int a = (int) ((imgs[dx] >>> 24) * d);
					imgs[dx] = (a << 24) + (r << 16) + (g << 8) + b;
				}
			}

			newImage.setPixels(imgs, 0, width, 0, 0, width, height);
		}

		watch.end();

		return newImage;
	}
}
