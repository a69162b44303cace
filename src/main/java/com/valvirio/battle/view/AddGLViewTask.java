/*
 * Builds a GL texture view from a layout source plus a path and image name, optionally applies
 * bounds and an animation, and adds it to the surface view's renderer under a key. It follows the
 * same steps as the bitmap variant: the renderer lock is taken only when the flag is set. Failures
 * are reported through GlUtils.failWith with the Throwable stored at construction rather than the
 * caught exception.
 */
package com.valvirio.battle.view;

import android.graphics.Point;
import android.graphics.Rect;

import com.valvirio.config.dialog.TutorialLayout;

import jp.co.bellatix.gl.GLAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.IntSize;
import jp.co.bellatix.view.GlUtils;

/**
 * GLViewの追加処理タスク.
 */
class AddGLViewTask implements Runnable {

	/** 親クラスBattleGLSurfaceViewへのポインタ */
	final BattleGLSurfaceView surfaceViewAdres;
	private final boolean  boolValue;
	private final TutorialLayout layerAdres;
	private final String string1Adres;
	private final String string2Adres;
	private final Rect boundsRectAdres;
	private final GLAnimation listenerAdres;
	private final String bitmapKeyAdres;
	
	private final Throwable exceptionAdres;
	
	AddGLViewTask(BattleGLSurfaceView glView, boolean flag, TutorialLayout layer, String path, String imageName, Rect boundsRect, GLAnimation listener, String key, Throwable exception){
		this.surfaceViewAdres = glView;
		this.boolValue = flag;
		this.layerAdres = layer;
		this.string1Adres = path;
		this.string2Adres = imageName;
		this.boundsRectAdres = boundsRect;
		this.listenerAdres = listener;
		this.bitmapKeyAdres = key;
		this.exceptionAdres = exception;
	}
	
	@Override
    public void run()
    {
        // The matching unlock after the catch is guarded by the same flag.
        if (boolValue)
        {
            surfaceViewAdres.getGLRenderer().getLock().lock();
        }
        try
        {
            GLView glView = new GLTexture(layerAdres, string1Adres, string2Adres);
            if (boundsRectAdres != null)
            {
            	glView.setPosition(new Point(boundsRectAdres.left, boundsRectAdres.top));
            	glView.setSize(new IntSize(boundsRectAdres.width(), boundsRectAdres.height()));
            }
            if (listenerAdres != null) {
            	// The animation's start time is the current wall-clock time in milliseconds at the
            	// moment run() executes, not when the task was created.
            	glView.startAnimation(listenerAdres, System.currentTimeMillis());
            }
            surfaceViewAdres.getGLRenderer().addNamedView(glView, bitmapKeyAdres);
        }
        catch (Exception e)
        {
            GlUtils.failWith(
            		BattleGLSurfaceView.class.getSimpleName(), "BattleGLSurfaceView.addGLView() : " + e.getMessage(), exceptionAdres);
        }
        if (boolValue)
        {
        	surfaceViewAdres.getGLRenderer().getLock().unlock();
        }
    }
}
