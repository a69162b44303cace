/*
 * Hands battle start data to the start effect view already registered with the renderer under
 * "battle_start_effect_view", by calling its initBattle with the timer, layout source, two lists
 * and a string held by this task. If no view is registered under that name, run() does nothing, so
 * the view has to be added before this task runs.
 */
package com.valvirio.battle.view;

import com.valvirio.animation.RepeatTimer;
import com.valvirio.config.dialog.TutorialLayout;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.bellatix.view.GlUtils;

/**
 * 戦闘開始演出の初期化処理タスク.
 */
class BattleStartEffectTask implements Runnable {

	/** 親クラスBattleGLSurfaceViewへのポインタ */
	final BattleGLSurfaceView surfaceViewAdres;
	
	/** バトルロジック用タイマー */
	private final RepeatTimer battleContextAdres;
	
	private final TutorialLayout layerAdres;
	private final ArrayList array1Adres;
	private final ArrayList array2Adres;
	private final String stringAdres;
	
	BattleStartEffectTask(BattleGLSurfaceView glView, RepeatTimer context, TutorialLayout layer, ArrayList array1, ArrayList array2, String str){
		this.surfaceViewAdres = glView;
		this.battleContextAdres = context;
		this.layerAdres = layer;
		this.array1Adres = array1;
		this.array2Adres = array2;
		this.stringAdres = str;
	}
	
	@Override
	public void run()
	{
		BattleStartEffectView2 view = (BattleStartEffectView2)((BattleGLRenderer)this.surfaceViewAdres.getGLRenderer()).getNamedView("battle_start_effect_view");
		if (view != null) {
			try {
				if (false) {
					throw (IOException) null;
				}
				view.initBattle(this.battleContextAdres, this.layerAdres, this.array1Adres, this.array2Adres, this.stringAdres);
			} catch (IOException e) {
				// An IOException is only logged here, not reported through failWith as the other
				// tasks do.
				GlUtils.logError(BattleGLSurfaceView.class.getSimpleName(), e);
			}
		}
	}
}
