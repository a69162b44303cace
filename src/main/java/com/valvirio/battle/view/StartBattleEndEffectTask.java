/*
 * Starts the battle end effect by finding the view registered as "battle_end_effect_view", casting
 * it to ScalingTouchButton, and calling onHold with the battle timer. Nothing happens when no view
 * has that name; a failed cast or any other exception is passed to failWith with the Throwable
 * given at construction.
 */
package com.valvirio.battle.view;

import com.valvirio.battle.effect.ScalingTouchButton;
import com.valvirio.animation.RepeatTimer;

import jp.co.bellatix.view.GlUtils;

/**
 * 戦闘終了演出開始処理のタスク.
 */
class StartBattleEndEffectTask implements Runnable {

	/** 親クラスBattleGLSurfaceViewへのポインタ */
	final BattleGLSurfaceView surfaceViewAdres;
	
	/** バトルロジック用タイマー */
	private final RepeatTimer battleContextAdres;
	
	private final Throwable exceptionAdres;
	
	StartBattleEndEffectTask(BattleGLSurfaceView glView, RepeatTimer context, Throwable exception){
		this.surfaceViewAdres = glView;
		this.battleContextAdres = context;
		this.exceptionAdres = exception;
	}
	
	@Override
	public void run()
	{
		try {
			ScalingTouchButton view = (ScalingTouchButton)this.surfaceViewAdres.getGLRenderer().getNamedView("battle_end_effect_view");
			if (view != null) {
				view.onHold(battleContextAdres);
			}
		} catch (Exception e) {
			GlUtils.failWith(BattleGLSurfaceView.class.getSimpleName(),
	    		"BattleGLSurfaceView.startBattleEndEffectByFriend() : " + e.getMessage(), this.exceptionAdres);
		}
	}
}
