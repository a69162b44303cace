/*
 * Listens to the fanzone web view. Closing it clears CommuScreen.webViewOpen so CommuClickHandler
 * accepts taps again; URL loads are ignored.
 */
package com.valvirio.commu.friend;

import android.view.View;

import com.valvirio.appupdate.WebViewDelegate;

class CommuWebViewDelegate implements WebViewDelegate {
	final CommuScreen screen;

	CommuWebViewDelegate(CommuScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onLoadUrl(String url) {
	}

	@Override
	public void onWebViewClosed(View webView) {
		screen.webViewOpen = false;
	}
}
