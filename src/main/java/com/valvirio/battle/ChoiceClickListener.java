/*
 * Dialog click listener that passes the choice id fixed at construction, together with the clicked
 * item index, to owner.onActivityResultHandle.
 */
package com.valvirio.battle;

import android.content.DialogInterface;

/**
 * 選択肢リスナークラス
 */
class ChoiceClickListener implements android.content.DialogInterface.OnClickListener {
	/** 選択肢ID */
	private final int which;
	final GameConnection owner;

	ChoiceClickListener(GameConnection owner, int which) {
		this.owner = owner;
		this.which = which;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//選択肢を選んだ
		owner.onActivityResultHandle(this.which, which);
	}
}
