/*
 * Worker thread that runs one graph request on the owner's session and routes the outcome to the
 * callback along with the caller's state.
 */
package com.valvirio.facebook;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * リクエスト実行用スレッド
 *
 */
class RequestThread extends Thread {
	private final String graphPath;
	private final Bundle parameters;
	private final String httpMethod;
	private final GraphRequestCallback callback;
	private final Object state;
	final GraphRequester owner;

	RequestThread(GraphRequester owner, String graphPath, Bundle parameters, String httpMethod, GraphRequestCallback callback, Object state) {
		this.owner      = owner;
		this.graphPath  = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback   = callback;
		this.state      = state;
	}

	public void run() {

		// FileNotFoundException and MalformedURLException both extend IOException, so their
		// catches must come before the IOException one, and Java rejects the reverse order. Any
		// other exception ends the thread with no callback.
		try {
			String response = this.owner.session.request(this.graphPath, this.parameters, this.httpMethod);
			this.callback.onResponse(response, this.state);

		} catch (FileNotFoundException e) {
			this.callback.onFileNotFound(e, this.state);

		} catch (MalformedURLException e) {
			this.callback.onMalformedUrl(e, this.state);

		} catch (IOException e) {
			this.callback.onIoError(e, this.state);
		}
	}
}
