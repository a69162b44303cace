/*
 * Holds one shared instance that passes byte arrays through native code in gc-native-lib, keyed by
 * a byte buffer. initialize must run once before getInstance returns anything but null. setKey
 * hands the key string to native toKey and keeps the bytes it returns. Each later transform passes
 * those bytes and the source array to native b and returns its result. The library is loaded when
 * the class initializes, so the native calls resolve against it.
 */
package jp.co.bellatix.Accel;

import android.content.Context;

import jp.co.bellatix.view.GlUtils;

public class Accel {

	/**
	 * Null until initialize creates it.
	 */
	private static Accel instance;
	private Context context;
	/**
	 * Replaced as a whole by setKey; until then transform passes this initial 64-byte array.
	 */
	private byte[] keyBytes = new byte[64];
	public String key;
	/**
	 * "0" while the server's "ck" check passes; GameConnection sets it from the login reply and
	 * turns any alert into the check alert otherwise.
	 */
	public String checkFlag = "0";
	
	//--------------------------------------------------------------------------
    // コンストラクタ
    //--------------------------------------------------------------------------
	public Accel(Context context) {
		this.context = context;
	}
    //--------------------------------------------------------------------------
    // インスタンス取得
    //--------------------------------------------------------------------------
    public static Accel getInstance() {
        return instance;
    }
    //--------------------------------------------------------------------------
    // 初期化
    //--------------------------------------------------------------------------
    public static void initialize(Context context) {
        // Later calls are ignored, so the Context from the first call is the one kept for as long
        // as the class stays loaded.
        if(instance == null) instance = new Accel(context);
    }
    //--------------------------------------------------------------------------
    // キー設定
    //--------------------------------------------------------------------------
    public void setKey(String key) {
    	keyBytes = toKey(key);
    }
    //--------------------------------------------------------------------------
    // コンテキスト取得
    //--------------------------------------------------------------------------
    private Context getContext() {
        return context;
    }
    //--------------------------------------------------------------------------
    // キーでデータを変換
    //--------------------------------------------------------------------------
    public byte[] transform(byte[] source) {
    	// Uses whatever keyBytes holds at call time, so data passed before and after setKey goes
    	// to native b with different key bytes.
    	return b(keyBytes, source);
    }
    //--------------------------------------------------------------------------
    // キーバイト列を取得します。
    //--------------------------------------------------------------------------
    private native byte[] toKey(String key);
    //--------------------------------------------------------------------------
    // ネイティブ変換
    //--------------------------------------------------------------------------
    private native byte[] b(byte[] key, byte[] source);
    //--------------------------------------------------------------------------
    // ネイティブ変換
    //--------------------------------------------------------------------------
    private native byte[] a(byte[] key, byte[] source);
    //--------------------------------------------------------------------------
    // ライブラリロード
    //--------------------------------------------------------------------------
    static {
    	try {
    		System.loadLibrary("gc-native-lib");
    	} catch(Exception e) {
    		GlUtils.logInfo("JNI","message="+e.getMessage());
    	}
    }
}
