/*
 * Pause and resume callbacks for views that follow the root activity.
 */
package jp.co.fentevan.payment;

/**
 * Views that follow the root activity's pause and resume.
 */
public interface ActivityLifeCycleListener {
    void onPause2();

    void onResume2();
}
