package com.google.android.vending.licensing;

/**
 * Stand-in for the Google Play licensing library (LVL) LicenseCheckerCallback, which is not
 * available here: the result of LicenseChecker.checkAccess, with a Policy code as reason.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
