package jp.co.fentevan.payment;

/**
 * 接続先環境の列挙
 */
public enum Environment2 {
	/**
	 * ローカルサーバ用
	 */
	LOCAL,
	/**
	 * DEVサーバ用
	 */
	DEV,
	/**
	 * CLOSEサーバ用
	 */
	CLOSE,
	/**
	 * 本番サーバ用
	 */
	PUBLISH;
}
