/*
 * Starts a new thread for each graph request and returns at once, and results reach the callback
 * from that thread.
 */
package com.valvirio.facebook;

import android.os.Bundle;

/**
 * 
 * グラフリクエスト用クラス
 *
 */
public class GraphRequester {
	
	FacebookSession   session;

	public GraphRequester(FacebookSession session) {
		this.session = session;
	}
	
	public void request(String graphPath, Bundle parameters, String httpMethod, GraphRequestCallback callback, Object state) {
		new RequestThread(this, graphPath, parameters, httpMethod, callback, state).start();
	}
}
