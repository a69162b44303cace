/*
 * Static native calls into the native_method library, loaded at class initialization: five string
 * getters with no arguments and two pixel-array routines, one per byte order.
 */
package jp.co.bellatix.Native;

public class NativeMethod {

	static {
		System.loadLibrary("native_method");
	}
	
	public static native String getString1();
	public static native String getString2();
	public static native String getString3();
	public static native String getString4();
	public static native String getString5();
	public static native void convertColorFormatBigEndian(int[] pixels, int nsize);
	public static native void convertColorFormatLittleEndian(int[] pixels, int nsize);
}
