/*
 * Stand-in for the key transform of the native library "gc-native-lib" behind
 * jp.co.bellatix.Accel.Accel, which does not exist here: a Robolectric shadow (listed in
 * robolectric.properties) that gives toKey() and b() a Java body. a() has no caller and stays
 * unshadowed.
 * The transform is a plain XOR, its own inverse:
 * - toKey(key) = the UTF-8 bytes of key (the token of the server's last reply);
 * - b(keyBytes, source) = a new array with out[i] = source[i] ^ keyBytes[i % keyBytes.length]
 *   (an empty key leaves the bytes as they are).
 * Until setKey() runs, Accel's key is 64 zero bytes, so the body passes unchanged. A stand-in
 * server undoes it by XOR with the UTF-8 bytes of the token it sent last (after the AES decryption).
 * The class is named by className, so this file compiles without it.
 */
package standin.nativelib;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "jp.co.bellatix.Accel.Accel")
public class ShadowAccel {

    @Implementation
    protected byte[] toKey(String key) {
        return key.getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected byte[] b(byte[] key, byte[] source) {
        return xor(key, source);
    }

    /** The transform itself, for a stand-in server that has to undo it. */
    public static byte[] xor(byte[] key, byte[] source) {
        byte[] out = new byte[source.length];
        for (int i = 0; i < source.length; i++) {
            out[i] = key.length == 0 ? source[i] : (byte) (source[i] ^ key[i % key.length]);
        }
        return out;
    }
}
