package com.valvirio.a.a.hunt;

/**
 * Called by a scroll view with its new and previous width and height.
 */
public interface TouchCallback
{
	/**
	 * スクロールビューからのコールバック
	 *
	 * @param view	スクロールビュー
	 */
	void onTouch(ExtendedScrollView view, int w, int h, int oldw, int oldh);
}
