/*
 * Sends every URL the page tries to open to the owning TitleWebView, whose handleUrl decides
 * whether the WebView loads it.
 */
package com.valvirio.appupdate;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Lets the web page of a TitleWebView hand its game links back to the view.
 */
class TitleWebViewClient extends WebViewClient {
	final TitleWebView owner;

	TitleWebViewClient(TitleWebView owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return this.owner.handleUrl(url);
	}
}
