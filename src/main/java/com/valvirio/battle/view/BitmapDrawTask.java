package com.valvirio.battle.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Hands a background bitmap and its drawing area to the renderer.
 */
class BitmapDrawTask implements Runnable {
    /**
     * The surface view whose renderer receives the bitmap.
     */
    final BattleGLSurfaceView owner;
    /**
     * Handed to the renderer as is; this task does not copy or recycle it.
     */
    private final Bitmap bitmap;
    private final Rect drawRect;

    /**
     * Constructs the instance.
     *
     * @param owner The surface view whose renderer receives the bitmap.
     * @param bitmap The bitmap to render.
     * @param drawRect The rectangle information to render.
     */
    BitmapDrawTask(BattleGLSurfaceView owner, Bitmap bitmap, Rect drawRect) {
        this.owner = owner;
        this.bitmap = bitmap;
        this.drawRect = drawRect;
    }

    /**
     * Passes the bitmap and the drawing area to the renderer.
     */
    @Override
    public void run() {
        ((BattleGLRenderer) owner.getGLRenderer()).setPendingBackground(bitmap, drawRect);
    }
}
