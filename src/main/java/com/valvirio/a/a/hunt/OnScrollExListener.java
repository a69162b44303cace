package com.valvirio.a.a.hunt;

/**
 * Receives every scroll position change of an ExtendedScrollView2.
 */
public interface OnScrollExListener {
	/**
	 * カスタムスクロールイベント
	 * @param v
	 * @param l
	 * @param t
	 * @param oldl
	 * @param oldt
	 */
	public void onScrolled(ExtendedScrollView2 v, int l, int t, int oldl, int oldt);
}
