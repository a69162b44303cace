/*
 * Receives the outcome that SessionController passes on after the session request returns.
 */
package app.expansion.verify;

import app.session.request.ApiRequest;

/**
 * Told how the session check ended: started when the license server allows the app, or the
 * refused request otherwise.
 */
public interface SessionCallback {

    void onStarted();

    /**
     * SessionController always passes false for isForceUpdate.
     */
    void onResult(ApiRequest result, boolean isForceUpdate);
}
