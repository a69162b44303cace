package com.google.android.vending.expansion.downloader.impl;

/**
 * Stand-in for a row of the expansion downloader library's download database (not available here).
 */
public class DownloadInfo {
    public String mFileName;
    public long mTotalBytes;
    public int mStatus;

    DownloadInfo(String fileName, long totalBytes, int status) {
        mFileName = fileName;
        mTotalBytes = totalBytes;
        mStatus = status;
    }
}
