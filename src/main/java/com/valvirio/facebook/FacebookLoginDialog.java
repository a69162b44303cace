/*
 * Full-screen translucent dialog that shows a login web page with a close button over its top-left
 * corner. onCreate builds the content: a progress spinner, then a frame holding the padded web
 * view, then the close button. Both the back key and the close button report a cancel to the
 * listener. Page events go to a LoginWebViewClient that receives this dialog.
 */
package com.valvirio.facebook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.fentevan.payment.DrawableIds;

public class FacebookLoginDialog extends Dialog {
	static {
		// Runs once when the class is first loaded, before any dialog is built.
		APKExpansionFilesDownloaderActivitya.initialize();
	}

	ImageView 							closeButton;
	WebView								webView;
	/**
	 * Set up in onCreate with a localized message, and the user cannot cancel it.
	 */
	ProgressDialog						spinner;
	FrameLayout							contentFrame;
	private String						url;
	
	/**
	 * Hears the cancel from the back key and the close button, and CloseButtonListener reads it
	 * through package access.
	 */
	FacebookDialogListener				listener;

    final static float[]                closeMarginsSmall = new float[] { 20.0f, 60.0f };
    final static float[]                closeMarginsLarge = new float[] { 40.0f, 60.0f };
	final static FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    public FacebookLoginDialog(Context context, String url, FacebookDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        
        this.url  = url;
        
        this.listener = listener;
    }

    @Override 
    public void onBackPressed() {
    	// Super closes the dialog when it is cancelable, which is the default, and the listener
    	// hears the cancel either way.
    	super.onBackPressed();
    	
        this.listener.onCancel();
    }

    private void createCloseButton() {
		this.closeButton = new ImageView(this.getContext());
		this.closeButton.setOnClickListener(new CloseButtonListener(this));
		Drawable closeImage = this.getContext().getResources().getDrawable(DrawableIds.close);
	    this.closeButton.setImageDrawable(closeImage);
	    // Starts hidden, like the web view.
	    this.closeButton.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Wraps the web view in a LinearLayout padded by margin on every side, so the close button at
     * the frame's top-left sits over the padding rather than the page. contentFrame must already
     * exist.
     */
    private void setupWebView(int margin) {
        LinearLayout webLayout = new LinearLayout(this.getContext());

        webView = new WebView(this.getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new LoginWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(this.url);
        webView.setLayoutParams(FacebookLoginDialog.fillParams);
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setSavePassword(false);

        webLayout.setPadding(margin, margin, margin, margin);
        webLayout.addView(this.webView);
        this.contentFrame.addView(webLayout);    	
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
	    this.spinner = new ProgressDialog(this.getContext());
	    this.spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    this.spinner.setMessage(LocalizedStrings.get("android_commu_message_get_data"));
	    this.spinner.setCancelable(false);

        // Android requires window features to be requested before content is added, so this comes
        // before addContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        this.contentFrame = new FrameLayout(this.getContext());
        
        this.createCloseButton();
        
	    // The close button must exist first because its drawable width sets the padding: a
	    // 60-pixel-wide image gives 30 pixels on each side.
	    this.setupWebView(closeButton.getDrawable().getIntrinsicWidth() / 2);
	    
        // Added after the web layout so the FrameLayout draws it on top.
        this.contentFrame.addView(closeButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        this.addContentView(contentFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
