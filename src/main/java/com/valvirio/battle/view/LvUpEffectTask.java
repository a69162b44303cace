/*
 * Creates the level-up view with the battle timer and the end listener, gives it its target, and
 * sets it up from the layout source and the sprite-name map. It then registers the view with the
 * renderer as "battle_end_effect_view", the same name StartBattleEndEffectTask later looks up.
 * Failures at any step go to failWith with the stored Throwable.
 */
package com.valvirio.battle.view;

import com.valvirio.battle.effect.LevelUpView;
import com.valvirio.animation.RepeatTimer;
import com.valvirio.effect.overlay.CompletionListener;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.HashMap;

import jp.co.bellatix.view.GlUtils;

/**
 * レベルアップ表示エフェクトを追加するタスク.
 */
class LvUpEffectTask implements Runnable{

	/** 親クラスBattleGLSurfaceViewへのポインタ */
	final BattleGLSurfaceView surfaceViewAdres;
	/** バトルロジック用タイマー */
	private final RepeatTimer battleContextAdres;
	/** エフェクト終了時のリスナー */
	private final EffectEndListener listenerAdres;
	private final CompletionListener dataAdres;
	private final TutorialLayout layerAdres;
	private final HashMap spriteNamesAdres;
	private final Throwable exceptionAdres;
	
	LvUpEffectTask(BattleGLSurfaceView glView, RepeatTimer context, EffectEndListener listener, CompletionListener data, TutorialLayout layer, HashMap spriteNames, Throwable exception){
		this.surfaceViewAdres = glView;
		this.battleContextAdres = context;
		this.listenerAdres = listener;
		this.dataAdres = data;
		this.layerAdres = layer;
		this.spriteNamesAdres = spriteNames;
		this.exceptionAdres = exception;
	}
	
	@Override
	public void run()
	{
		try
		{
			LevelUpView lvUp = new LevelUpView(this.battleContextAdres, this.listenerAdres);
			lvUp.target = this.dataAdres;
			// setup runs before registration, so the view is added only if setup completes without
			// throwing.
			lvUp.setup(this.layerAdres, this.spriteNamesAdres);
			this.surfaceViewAdres.getGLRenderer().addNamedView(lvUp, "battle_end_effect_view");
		}
		catch (Exception e) {
			GlUtils.failWith(BattleGLSurfaceView.class.getSimpleName(),
					"BattleGLSurfaceView.tickBattleLvUPEffect() : " + e.getMessage(),
					this.exceptionAdres);
		}
	}
}
