/*
 * Shows a full-screen black panel holding a JavaScript-enabled WebView, with a close button pinned
 * to the top right. Every navigation passes through TitleWebViewClient to handleUrl. http and
 * https links load in the page, and any other link is passed to the delegate as its host. Closing
 * stops loading, detaches the panel and notifies the delegate. It then destroys the WebView and
 * recycles the button, so a closed panel cannot load again.
 */
package com.valvirio.appupdate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.TouchButton;

import jp.co.fentevan.payment.DrawableIds;
import jp.co.fentevan.payment.RootViewController;

/**
 * A web page laid over the game (help, news, maintenance, rules) with a close button in its top
 * right corner. Closing removes the view and tells the delegate.
 */
public class TitleWebView extends FrameLayout implements ButtonDelegate {
	private WebView webView;
	private TouchButton closeButton;
	private WebViewDelegate delegate;

	public TitleWebView(Context context) {
		super(context);
		Rect viewRect = RootViewController.getScreenRect();
		this.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(viewRect));
		this.setBackgroundColor(Color.BLACK);

		this.webView = new WebView(context);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebViewClient(new TitleWebViewClient(this));
		this.webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		this.addView(this.webView);

		Bitmap closeImage = BitmapFactory.decodeResource(context.getResources(), DrawableIds.close);
		this.closeButton = new TouchButton(context, closeImage, closeImage);
		// If the close image fails to decode, the button keeps its default layout params instead
		// of being sized to the bitmap.
		if (closeImage != null) {
			this.closeButton.setLayoutParams(new FrameLayout.LayoutParams(closeImage.getWidth(), closeImage.getHeight(), Gravity.TOP | Gravity.RIGHT));
		}
		this.closeButton.setDelegate(this);
		this.addView(this.closeButton);
	}

	public TitleWebView loadUrl(String url) {
		this.webView.loadUrl(url);
		return this;
	}

	public void setTitlewebViewDelegate(WebViewDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * A link that is not http(s) is meant for the game: its host is handed to the delegate.
	 */
	final boolean handleUrl(String url) {
		// Returning false lets the WebView load web links itself.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		if (this.delegate != null) {
			this.delegate.onLoadUrl(android.net.Uri.parse(url).getHost());
		}
		return true;
	}

	public void onButtonTouched(TouchButton button, MotionEvent event) {
		if (button == this.closeButton) {
			this.close();
		}
	}

	@Override
	public void onTouched(View view) {
		this.onButtonTouched((TouchButton)view, null);
	}

	private void close() {
		this.webView.stopLoading();
		// The delegate is told only after the panel has left its parent, and the WebView is
		// destroyed only after the delegate returns, so the delegate still sees a live view.
		ResourceUtil.removeFromParent(this);
		if (this.delegate != null) {
			this.delegate.onWebViewClosed(this);
		}
		this.webView.destroy();
		this.closeButton.recycle();
	}
}
