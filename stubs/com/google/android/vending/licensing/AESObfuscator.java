package com.google.android.vending.licensing;

/**
 * Stand-in for the Google Play licensing library (LVL) AESObfuscator, which is not available
 * here. The stand-in policy stores nothing that would need obfuscating, so the salt, package name
 * and device id it is built from are not used.
 */
public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
