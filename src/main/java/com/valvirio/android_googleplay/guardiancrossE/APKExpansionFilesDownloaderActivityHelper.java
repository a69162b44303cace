/*
 * Holds alpha, selection type and visibility values for the screens.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.view.View;

/**
 * 画面表示用の定数を保持するクラスです。
 */
public class APKExpansionFilesDownloaderActivityHelper {

	/** 矢印のアルファ値(有効時・無効時) */
	public static final int primaryAlpha = 255;
	/**
	 * 76 out of 255 is about 30% opacity, compared with full opacity at 255.
	 */
	public static final int secondaryAlpha = 76;
	/** 所持カードしか選べない選択種別(トレード) */
	public static final int restrictedSelectType = 16;
	/** 表示前のテキストの可視状態 */
	public static final int textVisibility = View.INVISIBLE;
	/** 演出開始前のビューの可視状態 */
	public static final int viewVisibility = View.INVISIBLE;

	/**
	 * The three empty methods differ only in name; each one just triggers class initialisation.
	 */
	public static void init() {
	}

	public static void initialize() {
	}

	public static void ensureInitialized() {
	}
}
