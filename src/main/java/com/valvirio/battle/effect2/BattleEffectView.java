package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;

import jp.co.bellatix.gl.GLView;

public abstract class BattleEffectView extends GLView {

	protected Context context;
	protected Rect bounds;

	public BattleEffectView(Context createContext, Rect info) {
		super(info);

		context = createContext;
		bounds = new Rect(info);
	}

	public abstract void onFinished();

}
