package com.google.android.vending.expansion.downloader.main;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import jp.co.fentevan.payment.StringIds;

/**
 * Stand-in for the expansion downloader library's helpers (not available here): expansion file
 * names, where they are kept (Android/obb/<package> on the external storage), whether one is
 * there, and the text of each download state.
 */
public class Helpers {

    private static final int[] STATE_TEXT = {
        StringIds.state_unknown, StringIds.state_idle, StringIds.state_fetching_url, StringIds.state_connecting,
        StringIds.state_downloading, StringIds.state_completed, StringIds.state_paused_network_unavailable,
        StringIds.state_paused_by_request, StringIds.state_paused_wifi_disabled, StringIds.state_paused_wifi_unavailable,
        StringIds.state_paused_wifi_disabled, StringIds.state_paused_wifi_unavailable, StringIds.state_paused_roaming,
        StringIds.state_paused_network_setup_failure, StringIds.state_paused_sdcard_unavailable,
        StringIds.state_failed_unlicensed, StringIds.state_failed_fetching_url, StringIds.state_failed_sdcard_full,
        StringIds.state_failed_cancelled, StringIds.state_failed
    };

    public static int getDownloaderStringResourceIDFromState(int state) {
        return state >= 0 && state < STATE_TEXT.length ? STATE_TEXT[state] : StringIds.state_unknown;
    }

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    static File getSaveDir(Context c) {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return new File(getSaveDir(c), fileName).getPath();
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (!file.exists()) return false;
        if (file.length() == fileSize) return true;
        if (deleteFileOnMismatch) file.delete();
        return false;
    }
}
