/*
 * Runnable that, when run, closes the given AbilityModalView through its closeWithoutNotify
 * method.
 */
package com.valvirio.card.ui;

class PendingTaskRunner implements Runnable {

	final AbilityModalView task;
	
	/**
	 * コンストラクタ
	 */
	PendingTaskRunner(AbilityModalView task) {
		this.task = task;
	}
	
	/**
	 * ペンティングタスクを実行する
	 */
	@Override
	public void run() {
		this.task.closeWithoutNotify();
	}
}
