package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Google Play licensing library (LVL) ServerManagedPolicy, which is not available
 * here. It keeps the last licence-server answer in memory and allows access only after a LICENSED
 * answer (which the stand-in checker never gives).
 */
public class ServerManagedPolicy implements Policy {
    private int lastResponse = RETRY;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }

    @Override
    public synchronized void processServerResponse(int response) {
        lastResponse = response;
    }

    @Override
    public synchronized boolean allowAccess() {
        return lastResponse == LICENSED;
    }
}
