/*
 * Loads bitmap as the renderer's background through loadBackground, which catches and logs texture
 * errors itself. A failed cast or a null renderer is not caught here.
 */
package com.valvirio.battle.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

class SetBackgroundTask implements Runnable
{
	final BattleGLSurfaceView	owner;
	private final Bitmap	bitmap;
	private final Rect	rect;

	SetBackgroundTask(/*const*/ BattleGLSurfaceView owner, Bitmap bitmap, Rect rect)
	{
		super();

		this.owner = owner;
		this.bitmap = bitmap;
		this.rect = rect;
	}


/*override*/ public void run() {
		((BattleGLRenderer) owner.getGLRenderer()).loadBackground(bitmap, rect);
	}
}
