/*
 * Holds the transfer-code length that SupportCodeView checks before sending a code.
 */
package com.valvirio.android_googleplay.guardiancrossE;

/**
 * 初期化用の定数を保持するクラスです。
 */
public class AppInitializer {

	/** 引き継ぎコードの桁数 */
	public static final int codeLength = 16;

	/**
	 * Empty; a call only triggers class initialisation.
	 */
	public static void initialize() {
	}
}
