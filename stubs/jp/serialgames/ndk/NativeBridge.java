package jp.serialgames.ndk;

import android.app.Activity;

/**
 * Stand-in for the native bridge library, which is not available here. resolveString decodes
 * nothing: the hidden value is handed back as the opaque token it is, so every name stays distinct
 * and no plain text is put in its place.
 */
public class NativeBridge {

    private static final NativeBridge instance = new NativeBridge();

    public static NativeBridge getInstance() {
        return instance;
    }

    public static String resolveString(String encoded) {
        return encoded;
    }

    /** The native side is told of the checked APK; there is nothing to tell here. */
    public void notifyNative(long timestamp, long checksum, Activity activity) {
    }
}
