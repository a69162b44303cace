package jp.co.fentevan.payment;

/*
     integer リソースの ID 値を宣言します。
 */
public final class IntegerIds {
    // 自身のアプリのバージョン
    public static final int APP_VERSION = 2131296256;
    // 言語設定
    public static final int LANGUAGE = 2131296257;
    /**
     * Read nowhere in EnvironmentConfig.
     */
    public static final int RESOURCE_DL_SERVER = 2131296258;
}
