package com.valvirio.a.a.hunt;

import android.view.View;

/**
 * ハント デリゲート
 */
public interface HuntModalDelegate
{
	/**
	 * 通常 狩り
	 *
	 * @param v :
	 */
	void onNormalHuntSelected(View v);

	/**
	 * スペシャル狩り
	 *
	 * @param v :
	 */
	void onSpecialHuntSelected(View v);

	/**
	 * レア狩り
	 *
	 * @param v
	 */
	void onRareHuntSelected(View v);
}
