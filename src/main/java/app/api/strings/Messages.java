/*
 * Picks one of two fixed sets of user-facing texts once, at class initialization. A default locale
 * exactly equal to Locale.JAPAN (language ja, country JP) gets the Japanese set; any other, such
 * as en_US or a plain ja with no country, gets the English set. The fields stay public and
 * writable, so assignments by other code change what the getters return, while a later change of
 * the default locale has no effect.
 */
package app.api.strings;

import java.util.Locale;

/**
 * ロケールに応じたメッセージ文字列を管理する
 */
public class Messages {

    /**
     * These null initializers run before the static block because static initializers execute in
     * textual order; moving the block above them would let these lines overwrite the loaded texts
     * with null.
     */
    public static String connectionError = null;
    public static String invalidResponse = null;
    public static String apiError = null;
    public static String maintenanceMessage = null;
    public static String marketName = null;
    public static String infoTitle = null;
    public static String errorTitle = null;
    public static String closeLabel = null;
    public static String yesLabel = null;
    public static String noLabel = null;

    static {
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            loadJapanese();
        } else {
            loadEnglish();
        }
    }

    public static final String getConnectionError() {
        return connectionError;
    }

    public static final String getInvalidResponse() {
        return invalidResponse;
    }

    public static final String getApiError() {
        return apiError;
    }

    public static final String getMaintenanceMessage() {
        return maintenanceMessage;
    }

    public static final String getErrorTitle() {
        return errorTitle;
    }

    public static final String getCloseLabel() {
        return closeLabel;
    }

    private static void loadEnglish() {
        connectionError = "Connection failed";
        invalidResponse = "Invalid return value";
        apiError = "API error";
        maintenanceMessage = "Under a maintenance.\nAfter a while, please try again.";
        marketName = "SAMPLE GAMES SHOP";
        infoTitle = "Information";
        errorTitle = "Error";
        closeLabel = "Close";
        yesLabel = "Yes";
        noLabel = "No";
    }

    private static void loadJapanese() {
        connectionError = "通信に失敗しました";
        invalidResponse = "不正な戻り値です";
        apiError = "API エラーです";
        maintenanceMessage = "メンテナンス中です\nしばらくしてからもう一度お試しください";
        marketName = "SAMPLE GAMES SHOP";
        infoTitle = "インフォメーション";
        errorTitle = "エラー";
        closeLabel = "閉じる";
        yesLabel = "はい";
        noLabel = "いいえ";
    }
}
