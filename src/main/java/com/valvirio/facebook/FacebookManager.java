/*
 * Lazily created singleton view that owns the login session, a login/logout toggle button and a
 * graph requester, and reports outcomes to one FacebookDelegate. The constructor restores any
 * saved token from default shared preferences and picks the button images from session validity.
 * Tapping the button or calling checkLoginStatus either logs out or opens the oauth dialog, whose
 * results come back through the FacebookDialogListener methods. Graph request callbacks arrive on
 * a worker thread and post small Runnable tasks to the handler, so the delegate is called on the
 * thread that built the manager.
 */
package com.valvirio.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.TouchButton;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

public class FacebookManager extends FrameLayout implements ButtonDelegate, GraphRequestCallback, FacebookDialogListener {
	
	static {
		// Runs once on class load, before any manager exists.
		APKExpansionFilesDownloaderActivitya.initialize();
	}
	
	public static FacebookManager instance = null;
	
	/**
	 * True only while logout() closes the session, then reset.
	 */
	static public boolean loggingOut = false;
	
	public Bitmap logoutNormalImage = null;
	public Bitmap logoutPressedImage = null;
	public Bitmap loginNormalImage = null;
	public Bitmap loginPressedImage = null;
	
	private TouchButton 	loginButton = null;
	private FacebookSession    session;
	private GraphRequester	graphRequester = null;
	private Handler			handler;
	/**
	 * Mirrors session validity; updateButtonImages and checkLoginStatus refresh it.
	 */
	private boolean loggedIn; 			// ログイン済みフラグ
	
	public FacebookDelegate		delegate;	// ここの処理結果を通知
	
	public FacebookManager(Context context) {
		super(context);
		
		float scale = RootViewController.getScale();
		
		this.session = new FacebookSession("YOUR_FACEBOOK_APP_ID");
		
		this.logoutNormalImage = DownloadManager.loadBitmap("LogoutNormal.png");
		this.logoutPressedImage = DownloadManager.loadBitmap("LogoutPressed.png");
		this.loginNormalImage = DownloadManager.loadBitmap("LoginNormal.png");
		this.loginPressedImage = DownloadManager.loadBitmap("LoginPressed.png");
		
		this.loginButton = new TouchButton(context, this.loginNormalImage, this.loginPressedImage);
		// The frame is 72 by 29 scaled, so at scale 2.0 it is 144 by 58 pixels.
		this.loginButton.setFrame(new Rect(0, 0, (int)(72.0f * scale), (int)(29.0f * scale)));
		this.loginButton.delegate = this;

        // Loading the token calls updateButtonImages, so the button and its four images must
        // already exist here.
        this.loadSavedToken();
        this.loggedIn = this.session.isSessionValid();
		// The handler binds to the looper of the constructing thread, and the task posts below run
		// there.
		this.handler = new Handler();
        this.graphRequester = new GraphRequester(this.session);
	}

	/**
	 * The first call builds the instance from the app context, and later calls return it until
	 * logout() clears it.
	 */
	public static FacebookManager getInstance() {
		if (FacebookManager.instance == null) {
			FacebookManager.instance = new FacebookManager(RootViewController.getAppContext());
		}
		return FacebookManager.instance;
	}

	/**
	 * Stores the token and its expiry string on the session and under two preference keys, then
	 * refreshes the button; commit writes synchronously.
	 */
	private void saveToken(String token, String date) {
		GlUtils.logInfo("Facebook", "Set Token(" + date + ")");

        session.setAccessToken(token);
		session.setAccessExpires(date);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getContext()).edit();
        editor.putString("FBAccessTokenKey", token);
        editor.putString("FBExpirationDateKey", date);
        editor.commit();

        this.updateButtonImages();
	}
	
    /**
     * Closes the current session and drops the instance, so the next getInstance builds a fresh
     * one that reloads the saved token. Does nothing when no instance exists.
     */
    public static void logout() {
		if (FacebookManager.instance != null) {
			FacebookManager.loggingOut = true;
	        FacebookManager.instance.closeSession();
			instance = null;
			FacebookManager.loggingOut = false;
		}
    }

    private void updateButtonImages() {
    	// The button images follow session validity, not the stored preferences.
    	this.loggedIn = this.session.isSessionValid();

    	if (this.loggedIn == true) {
    		this.loginButton.setOffImage(this.logoutNormalImage);
    		this.loginButton.setOnImage(this.logoutPressedImage);
    	}
    	else {
    		this.loginButton.setOffImage(this.loginNormalImage);
    		this.loginButton.setOnImage(this.loginPressedImage);
    	}
    	this.loginButton.invalidate();
    }

    private void loadSavedToken() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        // Missing keys yield null for both the token and the expiry.
        session.setAccessToken(preferences.getString("FBAccessTokenKey", null));
        session.setAccessExpires(preferences.getString("FBExpirationDateKey", null));
		GlUtils.logInfo("Facebook", "Get Token(" + preferences.getString("FBExpirationDateKey", null) + ")");

    	this.updateButtonImages();
	}
	
	/**
	 * FacebookDialogListenerのメソッドのオーバーライド
	 */
	@Override
	public void onLogin(Bundle response) {
		// The expires_in value is passed on as given to the session and to preferences.
		this.saveToken(response.getString("access_token"), response.getString("expires_in"));
		if (this.delegate != null) {
			this.delegate.onLoggedIn();
		}
	}

    /**
     * Dialog errors and Facebook errors both map to the same delegate callback.
     */
    @Override
    public void onDialogError(DialogException e) {
    	GlUtils.logInfo("Facebook", "FBDialog Error : " + e.getMessage());
		if (this.delegate != null) {
			this.delegate.onLoginDialogError();
		}
    }

    @Override
    public void onError(FacebookException e) {
    	GlUtils.logInfo("Facebook", "Facebook Error : " + e.getMessage());
		if (this.delegate != null) {
			this.delegate.onLoginDialogError();
		}
    }

	/**
	 * These graph callbacks run on the request thread, so each posts a task instead of calling the
	 * delegate directly.
	 */
	@Override
    public void onFileNotFound(FileNotFoundException e, Object parameter) {
		this.handler.post(new FileNotFoundTask(this));
	}

	@Override
	public void onIoError(IOException e, Object parameter) {
		this.handler.post(new IoErrorTask(this));
	}

    public void postToFeed(String feed) {
		Bundle params = new Bundle();
		GlUtils.logInfo("Facebook", "Send");
		params.putString("message", feed);
    	
		// The state is null, and the reply reaches onResponse or an error callback on a worker
		// thread.
		this.graphRequester.request("me/feed", params, "POST", this, null);
    }

    @Override
    public void onResponse(String response, Object parameter) {
		GlUtils.logInfo("Facebook", "Request Response : " + response);

		this.handler.post(new RequestSucceededTask(this));
    }

    @Override
	public void onMalformedUrl(MalformedURLException e, Object parameter) {
		this.handler.post(new MalformedUrlTask(this));
	}

	@Override
    public void onTouched(View view) {
		if (view == this.loginButton) {
	        if (this.loggedIn) {
				// If logout throws, the exception is dropped and clearSavedToken is skipped, so
				// the preferences and button images stay unchanged.
				try {
					this.session.logout(this.getContext());
					this.clearSavedToken();
				}
				catch (MalformedURLException e) {
				}
				catch (IOException e) {
				}
	        }
	        else {
			    // When logged out, opens the oauth dialog in touch display with this manager as
			    // the listener.
			    Bundle params = new Bundle();
			    params.putString("client_id", "YOUR_FACEBOOK_APP_ID");
			    params.putString("display", "touch");
			    params.putString("scope", "publish_stream,offline_access");
		        this.session.showDialog(this.getContext(), "oauth", params, this);

	        }
		}
	}

	public void closeSession() {
		if (this.session != null) {
			this.session.close();
		}
	}
	
	/**
	 * Removes both preference keys but leaves the session's own token alone, so the button refresh
	 * depends on what the session reports.
	 */
	public void clearSavedToken() {
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getContext()).edit();
        editor.remove("FBAccessTokenKey");
        editor.remove("FBExpirationDateKey");
        editor.commit();

        this.updateButtonImages();
	}
	
	/**
	 * Facebookログイン状態を確認し、成功通知またはログインダイアログ表示を行う
	 */
	public void checkLoginStatus() {
		// Uses the same oauth request as the button's login branch, and a later success reaches
		// the delegate through onLogin.
		this.loggedIn = this.session.isSessionValid();
		if (this.loggedIn == true) {  
			GlUtils.logInfo("Facebook", "Facebook Login OK!");
			if (this.delegate != null) {
				this.delegate.onLoggedIn();
			}

		} else {  
			GlUtils.logInfo("Facebook", "Facebook Login Dialog!");
			Bundle params = new Bundle();
			params.putString("client_id", "YOUR_FACEBOOK_APP_ID");
			params.putString("display", "touch");
			params.putString("scope", "publish_stream,offline_access");
			this.session.showDialog(this.getContext(), "oauth", params, this);
		}
	}
	
	public void release() {
	}

	/**
	 * キャンセルイベント取得
	 */
	@Override
	public void onCancel() {
		// Called when the login dialog is cancelled; the delegate is told if one is set.
		GlUtils.logInfo("Facebook", "Facebook Cancel");
		if (this.delegate != null) {
			this.delegate.onLoginCancelled();
		}
	}
	
	/**
	 * デレゲート登録
	 * @param delegate	デレゲート
	 */
	public void setDelegate(FacebookDelegate delegate) {
		this.delegate = delegate;
	}
}
