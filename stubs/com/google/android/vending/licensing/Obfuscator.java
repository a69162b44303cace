package com.google.android.vending.licensing;

/**
 * Stand-in for the Google Play licensing library (LVL) Obfuscator type, which is not available
 * here; the stand-in policy stores nothing, so no method of it is used.
 */
public interface Obfuscator {
}
