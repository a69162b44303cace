/*
 * Immutable record of one expansion file, visible only inside this package.
 */
package com.valvirio.android_googleplay.guardiancrossE;

/**
 * 拡張ファイル1件の情報(メインかどうか、バージョン、サイズ、ファイル名)です。
 */
class DownloadFileInfo
{
	/**
	 * All four fields are final and set once in the constructor; fileSize is a long so sizes above
	 * 2 GB fit.
	 */
	final boolean isMain;
	final int fileVersion;
	final long fileSize;
	final String fileName;

	DownloadFileInfo(boolean isMain, int fileVersion, long fileSize, String fileName)
	{
		this.isMain = isMain;
		this.fileVersion = fileVersion;
		this.fileSize = fileSize;
		this.fileName = fileName;
	}
}
