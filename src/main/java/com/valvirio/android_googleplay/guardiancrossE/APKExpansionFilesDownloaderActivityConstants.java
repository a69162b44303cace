/*
 * Holds drawing-array offsets, Calendar field ids and small display limits, all as compile-time
 * constants.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import java.util.Calendar;

/**
 * 描画と日時の定数を保持するクラスです。
 */
public class APKExpansionFilesDownloaderActivityConstants {

	/** 4x4 行列 / 頂点データの要素数 */
	public static final int MATRIX_SIZE = 16;
	/** 頂点 2 の x, y, u, v の位置 */
	public static final int VERTEX2_X = 8;
	/**
	 * With four floats per vertex, vertex n starts at 4n: vertex 2 occupies indices 8 to 11 and
	 * vertex 3 occupies 12 to 15.
	 */
	public static final int VERTEX2_Y = 9;
	public static final int VERTEX2_U = 10;
	public static final int VERTEX2_V = 11;
	/** 頂点 3 の x, y, u, v の位置 */
	public static final int VERTEX3_X = 12;
	public static final int VERTEX3_Y = 13;
	public static final int VERTEX3_U = 14;
	public static final int VERTEX3_V = 15;

	/** Calendar のフィールド */
	public static final int hourField = Calendar.HOUR_OF_DAY;
	public static final int minuteField = Calendar.MINUTE;
	public static final int secondField = Calendar.SECOND;
	/**
	 * For the 8th to the 14th of a month, this Calendar field reads 2, for example.
	 */
	public static final int weekdayOrdinalField = Calendar.DAY_OF_WEEK_IN_MONTH;

	/** スクロール矢印の無効時のアルファ値 */
	public static final int alphaLevel = 76;
	/** 名前検索の最大文字数 */
	public static final int maxLength = 8;

	/**
	 * Empty; a call only triggers class initialisation.
	 */
	public static void initialize() {
	}
}
