package com.valvirio.a.a.hunt;

import android.view.View;

/**
 * 遅延クリック処理
 */
class DelayedClickRunnable implements Runnable
{
	/** 親 */
	final ButtonClickListener parent;

	/** 共通View */
	private final View view;

	/**
	 * コンストラクタ
	 * @param clickListener	:クリックリスナー
	 * @param v				:ボタン
	 */
	DelayedClickRunnable(ButtonClickListener clickListener, View v)
	{
		parent = clickListener;
		view = v;
	}

	/**
	 * 実行
	 */
	@Override
	public void run()
	{
		// Any button other than normal or special, including the close button, falls through to
		// notifyRareHunt.
		if (view == parent.hunt.normalHuntButton)
		{
			//通常
			parent.hunt.notifyNormalHunt();
			return;
		}

		if (view == parent.hunt.specialHuntButton)
		{
			//特殊
			parent.hunt.notifySpecialHunt();
			return;
		}

		// Reached for the close button as well, since it matches neither check above.
		parent.hunt.notifyRareHunt();
	}
}
