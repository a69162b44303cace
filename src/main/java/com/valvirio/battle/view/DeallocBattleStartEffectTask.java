/*
 * Releases the start effect view registered under "battle_start_effect_view" if the renderer
 * exists and holds one; a missing renderer is logged at verbose level. Any exception, including a
 * failed cast when the named view is of another type, is passed to failWith with the Throwable
 * captured at construction.
 */
package com.valvirio.battle.view;

import jp.co.bellatix.view.GlUtils;

/**
 * 戦闘開始演出解放処理タスク.
 */
class DeallocBattleStartEffectTask implements Runnable {

	/** 親クラスBattleGLSurfaceViewへのポインタ */
	final BattleGLSurfaceView surfaceViewAdres;
	
	private final Throwable exceptionAdres;
	
	DeallocBattleStartEffectTask(BattleGLSurfaceView glView, Throwable exception){
		this.surfaceViewAdres = glView;
		this.exceptionAdres = exception;
	}
	
	@Override
	public void run()
	{
		try {
			if (this.surfaceViewAdres.getGLRenderer() != null){
				BattleStartEffectView2 view = (BattleStartEffectView2)this.surfaceViewAdres.getGLRenderer().getNamedView("battle_start_effect_view");
				if (view != null){
					view.release();
				} 
			} else {
				GlUtils.logVerboseWith(this.getClass().getSimpleName(),"deallocBattleStartEffect nullError.");
			}
		} catch (Exception e) {
			GlUtils.failWith(BattleGLSurfaceView.class.getSimpleName(),
	    		"BattleGLSurfaceView.deallocBattleStartEffect() : " + e.getMessage(), this.exceptionAdres);
		}
	}
}
