/*
 * Holds the salt byte count for the download service.
 */
package com.valvirio.android_googleplay.guardiancrossE;

/**
 * ダウンロードサービスの定数を保持するクラスです。
 */
public class APKExpansionFilesDownloaderActivityLoader {

	/** ソルトのバイト数 */
	public static final int saltLength = 20;

	/**
	 * Empty; a call only initialises the class.
	 */
	public static void init() {
	}
}
