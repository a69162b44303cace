package com.valvirio.battle.view;

/**
 * エフェクト終了通知用のインターフェース
 */
public interface EffectEndListener {
	/**
	 * エフェクト終了時のコールバックメソッド
	 */
	public abstract void onFinished();
}
