package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the expansion downloader library's download database (not available here). The
 * library records each expansion file it has saved; with no download service here, the rows are
 * the expansion files that stand in the save folder (Android/obb/<package>), each a finished
 * download (status 200) of its size. No file gives an empty array.
 */
public class DownloadsDB {

    private final File dir;

    private DownloadsDB(Context context) {
        dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
    }

    public static DownloadsDB getDB(Context context) {
        return new DownloadsDB(context);
    }

    public DownloadInfo[] getDownloads() {
        List<DownloadInfo> rows = new ArrayList<DownloadInfo>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if ((name.startsWith("main.") || name.startsWith("patch.")) && name.endsWith(".obb")) {
                    rows.add(new DownloadInfo(name, file.length(), 200));
                }
            }
        }
        return rows.toArray(new DownloadInfo[rows.size()]);
    }
}
