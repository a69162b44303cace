/*
 * Stand-in for the Facebook SDK session (the object FacebookManager and GraphRequester hold as their
 * session, built with the app id; the first commit named it EventScriptEffectListener). There is no
 * Facebook service here, so it signs nobody in by itself: showDialog opens the project's
 * FacebookLoginDialog on a login address on this machine (127.0.0.1), whose page does not load, so
 * the listener hears onDialogError; the dialog's close button and back key give onCancel. Only a
 * test's own call to setSignInAnswer makes showDialog answer onLogin, and only a test's own call to
 * setGraphAnswer makes request answer; without it a graph request fails with an IOException
 * (FileNotFoundException when the session holds no token).
 */
package com.valvirio.facebook;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class FacebookSession {

    /** Where the login page sends its answer; LoginWebViewClient catches it. */
    static final String REDIRECT_URI = "fbconnect://success";
    /** The login dialog address on this machine (no Facebook service here). */
    static final String DIALOG_BASE_URL = "http://127.0.0.1/dialog/";

    private static Bundle signInAnswer = null;
    private static String graphAnswer = null;
    private static final ArrayList<String> graphRequests = new ArrayList<>();

    private final String appId;
    private String accessToken = null;
    private String accessExpires = null;

    public FacebookSession(String appId) {
        this.appId = appId;
    }

    /** For tests only: the next login dialogs answer onLogin with these values (access_token, expires_in); null for none. */
    public static synchronized void setSignInAnswer(Bundle values) {
        signInAnswer = values;
    }

    /** For tests only: graph requests of a signed-in session answer this text; null for none. */
    public static synchronized void setGraphAnswer(String response) {
        graphAnswer = response;
    }

    /** The graph requests answered so far, as "METHOD path params". */
    public static synchronized ArrayList<String> getGraphRequests() {
        return new ArrayList<>(graphRequests);
    }

    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    public void setAccessExpires(String expires) {
        this.accessExpires = expires;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccessExpires() {
        return accessExpires;
    }

    /** A session holding a token is valid. */
    public boolean isSessionValid() {
        // The Facebook SDK's session also treats a token as invalid once its expiry time has
        // passed; this stub never reads accessExpires, so any non-empty token stays valid until
        // close().
        return accessToken != null && accessToken.length() > 0;
    }

    public void logout(Context context) throws MalformedURLException, IOException {
        // The Facebook SDK's logout also clears the WebView cookies and asks the server to expire
        // the session; this stub only drops the token and expiry, so nothing goes over the network
        // and nothing is thrown.
        close();
    }

    public void close() {
        accessToken = null;
        accessExpires = null;
    }

    /**
     * Opens the login dialog for action (e.g. "oauth") with params; its outcome goes to listener.
     */
    public void showDialog(Context context, String action, Bundle params, FacebookDialogListener listener) {
        Bundle answer;
        synchronized (FacebookSession.class) {
            answer = signInAnswer;
        }
        if (answer != null) {
            listener.onLogin(new Bundle(answer));
            return;
        }
        Uri.Builder url = Uri.parse(DIALOG_BASE_URL + action).buildUpon();
        if (params != null) {
            for (String key : params.keySet()) {
                url.appendQueryParameter(key, params.getString(key));
            }
        }
        url.appendQueryParameter("redirect_uri", REDIRECT_URI);
        url.appendQueryParameter("type", "user_agent");
        new FacebookLoginDialog(context, url.build().toString(), listener).show();
    }

    /** Sends one graph request and returns the answer text. */
    public String request(String graphPath, Bundle params, String httpMethod)
            throws FileNotFoundException, MalformedURLException, IOException {
        if (graphPath == null) {
            throw new MalformedURLException("no graph path");
        }
        if (!isSessionValid()) {
            throw new FileNotFoundException(graphPath);
        }
        synchronized (FacebookSession.class) {
            if (graphAnswer == null) {
                throw new IOException("no graph service for " + appId);
            }
            graphRequests.add(httpMethod + " " + graphPath + " " + params);
            return graphAnswer;
        }
    }
}
