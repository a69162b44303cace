package jp.co.fentevan.payment;

/*
     raw リソースの ID 値を宣言します。
 */
public final class MediaIds {
    /**
     * Equal to 0x7f050000 onward; values must match the packaged raw resources.
     */
    public static final int media = 2131099648;
    public static final int res = 2131099649;
    public static final int res_dl_text_en = 2131099650; // english
    public static final int res_dl_text_jp = 2131099651; // japanese
}
