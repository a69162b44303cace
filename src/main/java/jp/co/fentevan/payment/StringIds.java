/*
 * Holds integer IDs of string resources, each of which must match the packaged resource table.
 * EnvironmentConfig passes the URL and domain IDs to getString, picking one for each Environment2
 * value, and passes the support URL ID to getString in getSupportUrl. The other entries cover
 * download notices, download state texts and SQMK settings.
 */
package jp.co.fentevan.payment;

/*
     string リソースの ID 値を宣言します。
 */
public final class StringIds {
    public static final int notification_download_complete = 2131165184;
    public static final int notification_download_failed = 2131165185;
    /**
     * Download state texts run from state_unknown through state_failed, with consecutive values in
     * declaration order.
     */
    public static final int state_unknown = 2131165186;
    public static final int state_idle = 2131165187;
    public static final int state_fetching_url = 2131165188;
    public static final int state_connecting = 2131165189;
    public static final int state_downloading = 2131165190;
    public static final int state_completed = 2131165191;
    public static final int state_paused_network_unavailable = 2131165192;
    public static final int state_paused_network_setup_failure = 2131165193;
    public static final int state_paused_by_request = 2131165194;
    public static final int state_paused_wifi_unavailable = 2131165195;
    public static final int state_paused_wifi_disabled = 2131165196;
    public static final int state_paused_roaming = 2131165197;
    public static final int state_paused_sdcard_unavailable = 2131165198;
    public static final int state_failed_unlicensed = 2131165199;
    public static final int state_failed_fetching_url = 2131165200;
    public static final int state_failed_sdcard_full = 2131165201;
    public static final int state_failed_cancelled = 2131165202;
    public static final int state_failed = 2131165203;
    /**
     * The rate and time-remaining texts follow directly after the state block.
     */
    public static final int kilobytes_per_second = 2131165204;
    public static final int time_remaining = 2131165205;
    public static final int time_remaining_notification = 2131165206;
    public static final int app_name = 2131165207;
    public static final int consumer_key = 2131165208;
    public static final int consumer_secret = 2131165209;

    // Local サーバ
    public static final int SQMK_API_URL_BASE_LOCAL   = 2131165211;
    /**
     * Values here do not follow declaration order, since the SQMK API entry above is one higher
     * than this one. Copy each value from the resource table instead of counting.
     */
    public static final int API_URL_BASE_LOCAL   = 2131165210;
    /**
     * Read by getCacheBaseUrl when environment is LOCAL.
     */
    public static final int CACHE_URL_BASE_LOCAL = 2131165212;
    // DEV サーバ
    public static final int SQMK_API_URL_BASE_DEV   = 2131165214;
    /**
     * Read by getApiBaseUrl when environment is DEV.
     */
    public static final int API_URL_BASE_DEV   = 2131165213;
    public static final int CACHE_URL_BASE_DEV = 2131165215;
    // CLOSE サーバ
    public static final int SQMK_API_URL_BASE_CLOSE   = 2131165217;
    /**
     * Read by getApiBaseUrl when environment is CLOSE.
     */
    public static final int API_URL_BASE_CLOSE = 2131165216;
    public static final int CACHE_URL_BASE_CLOSE = 2131165218;
    // Publish サーバ staticサブドメイン
	public static final int STATIC_URL_BASE_PUBLISH = 2131165222;
    // SQMK APIサーバー
    public static final int SQMK_API_URL_BASE_PUBLISH = 2131165220;
    // PUBLISH サーバ apiサブドメイン
    public static final int API_URL_BASE_PUBLISH = 2131165219;
    // PUBLISH サーバ cacheサブドメイン
    public static final int CACHE_URL_BASE_PUBLISH = 2131165221;

    /** SQMK ドメイン設定 */
	public static final int SQMK_SETTINGS_DOMAIN_DEV = 2131165223;
    /**
     * getSqmkDomain uses this entry for CLOSE and the PUBLISH entry below for PUBLISH.
     */
    public static final int SQMK_SETTINGS_DOMAIN_CLOSE = 2131165224;
    public static final int SQMK_SETTINGS_DOMAIN_PUBLISH = 2131165225;

    /** SQMK のグループID */
	public static final int SQMK_SETTINGS_GROUP_ID = 2131165226;
    // SQMK のコンテンツID
	public static final int SQMK_SETTINGS_CONTENTS_ID = 2131165227;
    // SQMK のバイナリID
	public static final int SQMK_SETTINGS_BINARY_ID = 2131165228;
	public static final int SQMK_SETTINGS_RES_GROUP = 2131165229;

	
    // サーバーサポートURL
    public static final int SERVER_SUPPORT_URL = 2131165230;
}
