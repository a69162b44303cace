/*
 * Lets the owner's repeating timer drive LoginBonusView by calling advanceStep with the owner's
 * current scheduler on each run.
 */
package com.valvirio.appupdate;

/**
 * 少し遅れて次のアニメーションを開始するためのRunnable。
 */
class DelayedStartTask implements Runnable {
	final LoginBonusView owner;
	
	DelayedStartTask(LoginBonusView owner) {
		this.owner = owner;
	}
	
    @Override
    public void run() {
		owner.advanceStep(owner.scheduler);
	}
}
