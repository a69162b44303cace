/*
 * Holds the draw index an effect starts with.
 */
package com.valvirio.android_googleplay.guardiancrossE;

/**
 * エフェクトの初期値を保持するクラスです。
 */
public class APKExpansionFilesDownloaderBootstrap {

	/** 演出開始前の描画インデックス(0 のときだけ描画する) */
	public static final int initialIndex = 4;

	/**
	 * Empty; a call only triggers class initialisation.
	 */
	public static void ensureLoaded() {
	}
}
