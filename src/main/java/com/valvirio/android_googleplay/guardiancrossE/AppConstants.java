/*
 * Holds small numbers, characters that input filtering checks, keyboard input types, the session
 * id length and the market type values.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.text.InputType;

/**
 * 通信と入力の定数を保持するクラスです。
 */
public class AppConstants {

	public static final int EIGHT = 8;
	public static final int NINE = 9;
	public static final int TEN = 10;
	public static final int ELEVEN = 11;
	public static final int TWELVE = 12;
	public static final int THIRTEEN = 13;

	/** 入力を制限する文字(キーキャップの数字と #、天気の絵文字) */
	public static final char KEYCAP_FIRST_DIGIT = '0';
	public static final char KEYCAP_SYMBOL = '#';
	/**
	 * Stored as a char, so a filter compares a single UTF-16 unit.
	 */
	public static final char WEATHER_EMOJI = '\u2601';

	/** キーボード種別 3(URL)と 4(数字)の入力種別 */
	public static final int keyboard3InputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
	/**
	 * A keyboard type of 3 gives text entry with the URI variation, while 4 gives a numeric-only
	 * class.
	 */
	public static final int keyboard4InputType = InputType.TYPE_CLASS_NUMBER;

	/** セッション ID の文字数 */
	public static final int SID_LENGTH = 32;

	/** member_market_type の値 */
	public static final int sqmkMarketType = 2;
	/**
	 * The non-default market type is 2 and the default is 1.
	 */
	public static final int defaultMarketType = 1;

	public static void init() {
	}
}
