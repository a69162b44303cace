package com.google.android.vending.licensing;

/**
 * Stand-in for the Google Play licensing library (LVL) Policy, which is not available here: the
 * licence-server answers and whether they allow the app to run.
 */
public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    void processServerResponse(int response);

    boolean allowAccess();
}
