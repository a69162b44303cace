/*
 * Creates the battle start effect view from a layout source and a display rectangle. Unless the
 * flag is set, it adds the view to the renderer under the name "BattleStartEffectAfterGLView";
 * with the flag set, the view is built but not registered.
 */
package com.valvirio.battle.view;

import android.graphics.Rect;

import com.valvirio.config.dialog.TutorialLayout;

/**
 * 戦闘開始演出Viewの追加処理タスク.
 */
class AddStartEffectViewTask implements Runnable {
	
	/** 親クラスBattleGLSurfaceViewへのポインタ */
	final BattleGLSurfaceView surfaceViewAdres;

	private final TutorialLayout layerAdres;
	private final Rect rectAdres;
	private final boolean boolValue;
	
    AddStartEffectViewTask(BattleGLSurfaceView glView, TutorialLayout layer, Rect rect, boolean flag){
		this.surfaceViewAdres = glView;
		this.layerAdres = layer;
		this.rectAdres = rect;
		this.boolValue = flag;
	}
	
	@Override
	public void run()
	{
        BattleStartEffectView view = new BattleStartEffectView(this.layerAdres, this.rectAdres);
        if (!this.boolValue) {
        	((BattleGLRenderer)this.surfaceViewAdres.getGLRenderer()).addNamedView(view, "BattleStartEffectAfterGLView");
        }
	}
}
