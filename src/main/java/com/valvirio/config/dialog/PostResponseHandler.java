/*
 * Routes each message to onSuccess or onFailure by the "http_post_success" Bundle flag, passing
 * the "http_response" value as a string.
 */
package com.valvirio.config.dialog;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

/**
 * ハンドラー
 */
public abstract class PostResponseHandler extends Handler {

	static {
		// Runs once when the class is first loaded, before any handler exists.
		APKExpansionFilesDownloaderActivitya.initialize();
	}

	public abstract void onSuccess(String response);
	public abstract void onFailure(String response);

	@Override
	public void handleMessage(Message msg)
	{
		boolean success = msg.getData().getBoolean("http_post_success");

		// A missing response always goes to onFailure with null, whatever the flag says.
		if (msg.getData().get("http_response") == null) {
			onFailure( (String)null);
			return;
		}

		String response = msg.getData().get("http_response").toString();

		if (success) {
			onSuccess(response);
		} else {
			onFailure( response );
		}

		return;

	}
}
