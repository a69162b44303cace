/*
 * Holds the starting visibility and the size of the Matrix value array.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.view.View;

/**
 * ビューの初期値を保持するクラスです。
 */
public class APKExpansionFilesDownloaderActivityInit {

	/** 演出開始前の可視状態 */
	public static final int initialVisibility = View.INVISIBLE;
	/** android.graphics.Matrix の値の数 */
	public static final int matrixValueCount = 9;

	/**
	 * matrixValueCount matches the 3x3 float array that android.graphics.Matrix getValues fills.
	 * Empty body; a call only initialises the class.
	 */
	public static void init() {
	}
}
