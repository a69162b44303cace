/*
 * Stand-in for the Facebook SDK's login page client that FacebookLoginDialog sets on its WebView.
 * It shows the dialog's spinner while a page loads and the page with its close button once loaded,
 * and turns the page's outcome into the dialog listener's calls: the redirect to
 * FacebookSession.REDIRECT_URI gives onLogin with its values (or onCancel / onError when it carries
 * an error), a page that fails to load gives onDialogError. Then the dialog closes.
 */
package com.valvirio.facebook;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LoginWebViewClient extends WebViewClient {
    final FacebookLoginDialog dialog;

    LoginWebViewClient(FacebookLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith(FacebookSession.REDIRECT_URI)) {
            // The Facebook SDK's dialog client sends its cancel address to onCancel and opens
            // other non-dialog links in the browser; here every such address loads in the WebView.
            return false;
        }
        // The values come in the fragment or in the query.
        Uri uri = Uri.parse(url.replace('#', '?'));
        Bundle values = new Bundle();
        for (String key : uri.getQueryParameterNames()) {
            values.putString(key, uri.getQueryParameter(key));
        }
        String error = values.getString("error");
        if (error == null) {
            error = values.getString("error_type");
        }
        if (error == null) {
            dialog.listener.onLogin(values);
        } else if (error.equals("access_denied")) {
            dialog.listener.onCancel();
        } else {
            dialog.listener.onError(new FacebookException(error));
        }
        dialog.dismiss();
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        dialog.listener.onDialogError(new DialogException(description, errorCode, failingUrl));
        if (dialog.spinner != null && dialog.spinner.isShowing()) {
            dialog.spinner.dismiss();
        }
        dialog.dismiss();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (dialog.spinner != null && dialog.isShowing()) {
            dialog.spinner.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (dialog.spinner != null && dialog.spinner.isShowing()) {
            dialog.spinner.dismiss();
        }
        dialog.webView.setVisibility(View.VISIBLE);
        dialog.closeButton.setVisibility(View.VISIBLE);
    }
}
