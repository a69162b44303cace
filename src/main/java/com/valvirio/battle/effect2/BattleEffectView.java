/*
 * Base for battle effects: stores the creating context and its own copy of the bounds rect, and
 * each subclass starts its effect in onFinished.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.IntSize;

public abstract class BattleEffectView extends GLView {

	protected Context context;
	protected Rect bounds;
	// size of a texture the effect loads into a sprite batch
	protected IntSize textureCache = new IntSize();

	public BattleEffectView(Context createContext, Rect info) {
		super(info);

		context = createContext;
		bounds = new Rect(info);
	}

	public abstract void onFinished();

}
