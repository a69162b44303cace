/*
 * Builds one textured GL view from either a bitmap or an image path, optionally places, sizes and
 * animates it, and registers it with the surface view's renderer under a key. The string argument
 * selects the texture kind, and the boolean decides whether the renderer's lock is held across the
 * work. Any exception is reported through GlUtils.failWith together with the Throwable captured
 * when the task was created.
 */
package com.valvirio.battle.view;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import jp.co.bellatix.gl.BitmapTexture;
import jp.co.bellatix.gl.GLAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.IntSize;
import jp.co.bellatix.view.GlUtils;

/**
 * Bitmapから生成したGLViewの追加処理タスク.
 */
class AddBitmapGLViewTask implements Runnable {

	/** 親クラスBattleGLSurfaceViewへのポインタ */
	final BattleGLSurfaceView surfaceViewAdres;
	private final boolean  boolValue;
	/**
	 * Selects the texture source: the two marker strings use the bitmap, and anything else is
	 * treated as an image path. An empty value is rejected, and a null one fails at the first
	 * equals; both cases end in the catch.
	 */
	private final String stringAdres;
	private final Bitmap bitmapAdres;
	private final Rect boundsRectAdres;
	private final GLAnimation listenerAdres;
	private final String noSetPathAdres;
	/**
	 * Passed to failWith in place of the caught exception, whose message is the only part of it
	 * that gets reported.
	 */
	private final Throwable exceptionEx;
	
	AddBitmapGLViewTask(BattleGLSurfaceView glView, boolean flag, String str, Bitmap bitmap, Rect boundsRect, GLAnimation listener, String key, Throwable exception){
		surfaceViewAdres = glView;
		boolValue = flag;
		stringAdres = str;
		bitmapAdres = bitmap;
		boundsRectAdres = boundsRect;
		listenerAdres = listener;
		noSetPathAdres = key;
		
		exceptionEx = exception;
	}
	
	@Override
    public void run()
    {
        if (boolValue)
        {
            surfaceViewAdres.getGLRenderer().getLock().lock();
        }
        try
        {
        	GLView glView = null;
        	// 指定文字列に応じてテクスチャの生成方法を切り替える
        	if (stringAdres.equals("NO_CACHE_TEXTURE")) {
				glView = new GLTexture(bitmapAdres);
			} else if (stringAdres.equals("CACHE_TEXTURE")) {
				glView = new BitmapTexture(bitmapAdres, false);
			} else {
				if (stringAdres.equals("")) {
					throw new RuntimeException("addGLView error. bitmapFilePath is empty.");
				}
				glView = new GLTexture(stringAdres);
			}
            if (boundsRectAdres != null)
            {
            	// Example: bounds Rect(10, 20, 110, 70) place the view at (10, 20) with size 100 x
            	// 50.
            	glView.setPosition(new Point(boundsRectAdres.left, boundsRectAdres.top));
            	glView.setSize(new IntSize(boundsRectAdres.width(), boundsRectAdres.height()));
            }
            if (listenerAdres != null) {
            	glView.startAnimation(listenerAdres, System.currentTimeMillis());
            }
            surfaceViewAdres.getGLRenderer().addNamedView(glView, noSetPathAdres);
        }
        catch (Exception e)
        {
            GlUtils.failWith(BattleGLSurfaceView.class.getSimpleName(),
        		"BattleGLSurfaceView.addGLView() : " + e.getMessage(),
        		exceptionEx);
        }
        if (boolValue)
        {
        	surfaceViewAdres.getGLRenderer().getLock().unlock();
        }
    }
}
