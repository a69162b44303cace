package com.valvirio.android_googleplay.guardiancrossE;

/**
 * エフェクトの表示状態の定数を保持するクラスです。
 */
public class APKExpansionFilesDownloaderActivityState {

	/** 非表示にする描画インデックス(0 のときだけ描画する) */
	public static final int hiddenIndex = 4;
}
