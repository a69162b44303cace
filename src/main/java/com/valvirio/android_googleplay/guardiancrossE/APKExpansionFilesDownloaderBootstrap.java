package com.valvirio.android_googleplay.guardiancrossE;

/**
 * エフェクトの初期値を保持するクラスです。
 */
public class APKExpansionFilesDownloaderBootstrap {

	/** 初期の描画インデックス */
	public static final int initialIndex = 0;

	public static void ensureLoaded() {
	}
}
