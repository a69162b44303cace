/*
 * Bundles the battle surface view with a public, mutable Card field that callers set after
 * construction.
 */
package com.valvirio.battle.view;

import com.valvirio.card.ui.Card;

/**
 * エフェクト用のコンテキスト.
 */
public class EffectContext {
	
	/** 親クラスBattleGLSurfaceViewへのポインタ */
	final BattleGLSurfaceView surfaceView;
	
	public Card texture;

	/**
	 * @param glView 戦闘用GLView
	 */
	public EffectContext(BattleGLSurfaceView glView){
		this.surfaceView = glView;
	}
}
