package com.google.android.vending.expansion.downloader.main;

import android.content.Context;
import android.os.Messenger;

/**
 * Stand-in for the expansion downloader library's client stub (not available here).
 */
public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
