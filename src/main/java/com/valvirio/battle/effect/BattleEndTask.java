package com.valvirio.battle.effect;

/**
 * Delivers the end event on the main thread on behalf of LevelUpView.
 */
class BattleEndTask implements Runnable
{
	/** アニメーションオブジェクト */
	final LevelUpView owner;
		
	/**
	 * コンストラクタ
	 * 
	 * @param effect アニメーションオブジェクト
	 */
	BattleEndTask(LevelUpView effect){
		owner = effect;
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// listener is null after release, so a late post is dropped.
		if (owner.target != null) {
			owner.target.onComplete("battle_end");
		}
	}
}
