/*
 * Callback that receives a request's result as a map, a string or raw bytes. Each method is passed
 * the ZeroHttpRequest it answers.
 */
package com.valvirio.config.dialog;

import java.util.HashMap;

public interface ValueCallback {

	/** マップデータを受け取る */
	public void onMapResponse(ZeroHttpRequest request, HashMap value);

	/** 文字列データを受け取る */
	public void onStringResponse(ZeroHttpRequest request, String value);

	/** バイナリデータを受け取る */
	public void onBytesResponse(ZeroHttpRequest request, byte[] value);
}
