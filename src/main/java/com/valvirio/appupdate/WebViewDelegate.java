/*
 * The callbacks through which TitleWebView reports game links and its own closing.
 */
package com.valvirio.appupdate;

import android.view.View;

/**
 * Receives the events of a TitleWebView: a link the page hands to the game, and the close button.
 */
public interface WebViewDelegate {
	public void onLoadUrl(String url);
	public void onWebViewClosed(View webView);
}
