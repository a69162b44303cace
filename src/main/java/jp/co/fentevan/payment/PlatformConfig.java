/*
 * Static wrappers over StoreInfo: isGpen compares the store name string, and isSqmk delegates.
 */
package jp.co.fentevan.payment;

/**
 * Store checks by name, read from StoreInfo.
 */
public class PlatformConfig {
	public static boolean isSqmk() {
		return StoreInfo.isSqmk();
	}

	public static boolean isGpen() {
		return StoreInfo.getStoreName().equals("GPEN");
	}
}
