package jp.serialgames.ndk;

import android.content.Context;

/**
 * Stand-in for the native loader library, which is not available here. It keeps what it is given:
 * the token is the hex of the APK checksum it was handed and the code is the entry's hash; no key
 * is made here, and none of them passes the licence server.
 */
public class NativeLibLoader {

    private final long timestamp = System.currentTimeMillis();
    private final String token;
    private final int code;

    private NativeLibLoader(String entryName, long checksum) {
        token = Long.toHexString(checksum);
        code = entryName == null ? 0 : entryName.hashCode();
    }

    public static NativeLibLoader getInstance(Context context, String entryName, long checksum) {
        return new NativeLibLoader(entryName, checksum);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
