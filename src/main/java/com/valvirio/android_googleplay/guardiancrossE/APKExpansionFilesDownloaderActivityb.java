/*
 * Declares one static native method that takes and returns an int. Calling it needs its native
 * library loaded first.
 */
package com.valvirio.android_googleplay.guardiancrossE;

public class APKExpansionFilesDownloaderActivityb {

	/**
	 * Native関数呼び出し
	 */
	public static native int a(int value);

}
