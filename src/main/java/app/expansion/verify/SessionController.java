/*
 * Runs the session check. start registers this controller with MainApplication, initialises
 * BaseRequest with the license manager and the app name from its deviceInfo, then sends an
 * ApiRequest on the UI thread. ApiRequest reports back through onResponse, which chooses which
 * SessionCallback method to call.
 */
package app.expansion.verify;

import android.app.Activity;

import app.main.MainApplication;
import app.request.BaseRequest;
import app.session.request.ApiRequest;

/**
 * Asks the license server whether this app may start, once the LicenseManager is ready, and tells
 * the callback the answer.
 */
public class SessionController {

    private final SessionCallback callback;
    private final LicenseManager licenseManager;

    public SessionController(SessionCallback callback, LicenseManager licenseManager){
        this.callback = callback;
        this.licenseManager = licenseManager;
    }

    public boolean isOnline(){
        // Delegates entirely to the license manager's readiness; nothing else in this class tracks
        // the connection.
        return licenseManager.isReady();
    }

    public void start(Activity activity){
        ((MainApplication) activity.getApplication()).setSession(this);
        // BaseRequest must be initialised before the ApiRequest below runs, because that request
        // reads its parameters from getConfig().
        BaseRequest.init(activity, licenseManager, licenseManager.deviceInfo.getAppName());
        // Creating and executing the request is posted to the UI thread, so start may be called
        // from any thread.
        activity.runOnUiThread(new Runnable() {
            public void run(){
                new ApiRequest(SessionController.this).execute();
            }
        });
    }

    public void onResponse(ApiRequest request){
        // Only isSuccess decides the branch; on failure the whole request goes to onResult, and
        // the callback can read its message and code from it.
        if(request.isSuccess()) callback.onStarted();
        else callback.onResult(request, false);
    }
}
