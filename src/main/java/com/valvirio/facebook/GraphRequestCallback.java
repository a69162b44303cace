/*
 * Results of a graph request, called on the worker thread: the response text or one of three
 * failures, each with the caller's state.
 */
package com.valvirio.facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * 
 * グラフリクエスト処理結果通知用
 *
 */
public interface GraphRequestCallback {
	
	void onResponse(String response, Object state);
	void onFileNotFound(FileNotFoundException e, Object state);
	void onMalformedUrl(MalformedURLException e, Object state);
	void onIoError(IOException e, Object state);

}
