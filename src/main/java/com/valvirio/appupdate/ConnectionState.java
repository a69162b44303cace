/*
 * Passes server addresses through from EnvironmentConfig on every call and keeps one static
 * connection flag.
 */
package com.valvirio.appupdate;

import jp.co.fentevan.payment.EnvironmentConfig;

/**
 * Server addresses of the current environment (read from EnvironmentConfig) and whether the last
 * version check reached the server.
 */
public class ConnectionState {
	/**
	 * Starts false and changes only through setConnected; being static, it is shared by all
	 * callers.
	 */
	private static boolean connected = false;

	public static void setConnected(final boolean isConnected) {
		connected = isConnected;
	}

	/** API server the game requests are posted to */
	public static String getApiUrl() {
		// Each getter reads EnvironmentConfig afresh and caches nothing, so a changed environment
		// shows on the next call.
		return EnvironmentConfig.getApiBaseUrl();
	}

	/** market API server, for the requests sent with the alternate flag */
	public static String getAlternateApiUrl() {
		return EnvironmentConfig.getSqmkApiBaseUrl();
	}

	/** cache server: update files and the rule pages */
	public static String getBaseUrl() {
		return EnvironmentConfig.getCacheBaseUrl();
	}

	/** static server: the reward pages */
	public static String getRewardBaseUrl() {
		return EnvironmentConfig.getStaticBaseUrl();
	}

	/** help pages; the help version is appended */
	public static String getHelpUrlBase() {
		return EnvironmentConfig.getSupportUrl();
	}
}
