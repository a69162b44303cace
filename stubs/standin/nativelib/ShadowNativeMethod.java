/*
 * Stand-in for the native library "native_method" behind jp.co.bellatix.Native.NativeMethod, which
 * does not exist here: a Robolectric shadow (listed in robolectric.properties) that gives its native
 * methods a Java body.
 * - getString1..5 return this stand-in's own keys (the constants below), not the app's:
 *   getString1 is the SHA-256 hex that TitleView compares with the hash of the first line of
 *   escl.txt (a licence file); it is 64 zeros, which no known text hashes to, so that check never
 *   passes. getString2..5 are AES-128 keys (ResourceUtil takes the UTF-8 bytes, so 16 characters):
 *   2 decrypts the server's replies (HttpPostTask), 3 decrypts patch data (PatchManager), 4 encrypts
 *   the saved session file (SessionStore), 5 encrypts the requests (ZeroHttpRequest). A stand-in
 *   server uses the same constants.
 * - convertColorFormat* turn the ARGB ints of Bitmap.getPixels into ints whose bytes, read in that
 *   byte order, are R, G, B, A (GL_RGBA / GL_UNSIGNED_BYTE upload through IntBuffer.wrap):
 *   little endian gives 0xAABBGGRR, big endian 0xRRGGBBAA. nsize is the number of pixels.
 * The class is named by className, so this file compiles without it.
 */
package standin.nativelib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "jp.co.bellatix.Native.NativeMethod")
public class ShadowNativeMethod {
    public static final String ESCL_SHA256 = "0000000000000000000000000000000000000000000000000000000000000000";
    public static final String RESPONSE_KEY = "standin-resp-key";
    public static final String PATCH_KEY = "standin-ptch-key";
    public static final String SESSION_KEY = "standin-sess-key";
    public static final String REQUEST_KEY = "standin-reqs-key";

    @Implementation
    public static String getString1() {
        return ESCL_SHA256;
    }

    @Implementation
    public static String getString2() {
        return RESPONSE_KEY;
    }

    @Implementation
    public static String getString3() {
        return PATCH_KEY;
    }

    @Implementation
    public static String getString4() {
        return SESSION_KEY;
    }

    @Implementation
    public static String getString5() {
        return REQUEST_KEY;
    }

    /** ARGB -> ABGR (R and B swapped): the bytes in memory are R, G, B, A. */
    @Implementation
    public static void convertColorFormatLittleEndian(int[] pixels, int nsize) {
        for (int i = 0; i < nsize; i++) {
            int argb = pixels[i];
            pixels[i] = (argb & 0xff00ff00) | ((argb >> 16) & 0xff) | ((argb & 0xff) << 16);
        }
    }

    /** ARGB -> RGBA (alpha moved to the low byte): the bytes in memory are R, G, B, A. */
    @Implementation
    public static void convertColorFormatBigEndian(int[] pixels, int nsize) {
        for (int i = 0; i < nsize; i++) {
            int argb = pixels[i];
            pixels[i] = (argb << 8) | (argb >>> 24);
        }
    }
}
