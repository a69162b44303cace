/*
 * Holds the hidden visibility and bounce count for the map display.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.view.View;

/**
 * マップ表示用の定数を保持するクラスです。
 */
public class APKExpansionFilesDownloaderSupport {

	/** 非表示時の可視状態 */
	public static final int hiddenVisibility = View.INVISIBLE;
	/** 次の段階へ切り替えるまでのバウンドの回数 */
	public static final int repeatLimit = 1;

	/**
	 * Empty; a call only triggers class initialisation.
	 */
	public static void initialize() {
	}
}
