/*
 * Fixed store constants behind static getters: the name, a check on that name, a point-purchase
 * switch that is always off, and a licence key.
 */
package jp.co.fentevan.payment;

import android.content.Context;

/**
 * Store this build is published on. This build is the Google Play one ("SQMK" in the code's own
 * naming): in-app billing and the licence check are used, and store links are market:// links.
 */
public class StoreInfo {
	/**
	 * isSqmk and PlatformConfig.isGpen both compare against this string, so changing it changes
	 * both checks together.
	 */
	private static final String STORE_NAME = "SQMK";

	/**
	 * Licence public key (Base64) of the application in the store console; the value below is a
	 * placeholder.
	 */
	private static final String PUBLIC_KEY = "";

	public static String getStoreName() {
		return STORE_NAME;
	}

	public static boolean isSqmk() {
		return STORE_NAME.equals("SQMK");
	}

	/**
	 * Purchases go through the store's billing and the game coins, not through portal points.
	 */
	public static boolean isPointPurchase() {
		return false;
	}

	/**
	 * context is not read; the key comes only from the constant.
	 */
	public static String getPublicKey(Context context) {
		return PUBLIC_KEY;
	}
}
