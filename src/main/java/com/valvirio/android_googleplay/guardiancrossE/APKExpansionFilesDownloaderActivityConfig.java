/*
 * Holds the color and depth buffer bit counts for the GL surface.
 */
package com.valvirio.android_googleplay.guardiancrossE;

/**
 * GL サーフェスの設定値を保持するクラスです。
 */
public class APKExpansionFilesDownloaderActivityConfig {

	/** EGL カラーバッファのビット数 */
	public static final int colorSize = 8;
	/** EGL デプスバッファのビット数 */
	public static final int depthSize = 16;

	/**
	 * Empty body; a call only makes the JVM initialise the class.
	 */
	public static void init() {
	}
}
