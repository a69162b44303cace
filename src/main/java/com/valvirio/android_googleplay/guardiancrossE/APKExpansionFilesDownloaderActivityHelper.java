package com.valvirio.android_googleplay.guardiancrossE;

import android.view.View;

/**
 * 画面表示用の定数を保持するクラスです。
 */
public class APKExpansionFilesDownloaderActivityHelper {

	/** 主のアルファ値 */
	public static final int primaryAlpha = 255;
	/** 従のアルファ値 */
	public static final int secondaryAlpha = 128;
	/** 所持カードのみ選べる選択種別 */
	public static final int restrictedSelectType = 1;
	/** テキストの可視状態 */
	public static final int textVisibility = View.VISIBLE;
	/** ビューの可視状態 */
	public static final int viewVisibility = View.VISIBLE;

	public static void init() {
	}

	public static void initialize() {
	}

	public static void ensureInitialized() {
	}
}
