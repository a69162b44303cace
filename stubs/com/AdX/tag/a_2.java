package com.AdX.tag;

import android.content.Context;

/**
 * Stand-in for the AdX tracking SDK (an ad service, not available here): events and the tracking
 * switch go nowhere.
 */
public class a_2 {

    public static void a(Context context, String event, String data, String value) {
    }

    public static void a(Context context, boolean enabled, int mode) {
    }
}
