/*
 * Keeps an int behind a native handle, so the Java object holds only that handle and never the
 * number given to set. The constructor gets the handle from native a(). set, get and clear each
 * pass it to a different native routine in gc-native-lib; set also passes the new value, and get
 * returns what native c reports. Each instance therefore depends on the library having loaded when
 * the class initialized.
 */
package jp.co.bellatix.Accel;

import jp.co.bellatix.view.GlUtils;

public class GuardedInt {

	/**
	 * Handle from native a(), not the stored number; clear passes it to b but leaves this field
	 * unchanged.
	 */
	private int value;
	
	//--------------------------------------------------------------------------
    // コンストラクタ
    //--------------------------------------------------------------------------
	public GuardedInt() {
		super();
        value = a();
	}
    //--------------------------------------------------------------------------
    // 値の設定
    //--------------------------------------------------------------------------
    public void set(int value) {
        // Nothing is kept on the Java side; a later get reads the value back through c with the
        // same handle.
        d(this.value, value);
    }
    //--------------------------------------------------------------------------
    // 破棄
    //--------------------------------------------------------------------------
    public void clear() {
    	b(value);
    }
    //--------------------------------------------------------------------------
    // 値の取得
    //--------------------------------------------------------------------------
    public int get() {
    	return c(value);
    }
    //--------------------------------------------------------------------------
    // ネイティブ - 生成
    //--------------------------------------------------------------------------
    private native int a();
    //--------------------------------------------------------------------------
    // ネイティブ - 破棄
    //--------------------------------------------------------------------------
    private native void b(int handle);
    //--------------------------------------------------------------------------
    // ネイティブ - 値の設定
    //--------------------------------------------------------------------------
    private native void d(int handle, int value);
    //--------------------------------------------------------------------------
    // ネイティブ - 値の取得
    //--------------------------------------------------------------------------
    private native int c(int handle);
    //--------------------------------------------------------------------------
    // ライブラリのロード
    //--------------------------------------------------------------------------
    static {
    	try {
    		System.loadLibrary("gc-native-lib");
    	} catch(Exception e) {
    		GlUtils.logInfo("JNI","message="+e.getMessage());
    	}
    }
}
