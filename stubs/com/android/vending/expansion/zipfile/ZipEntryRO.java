package com.android.vending.expansion.zipfile;

/**
 * Stand-in for an entry of the expansion zip library (not available here): its name, sizes, CRC,
 * compression and where its data starts in the zip file.
 */
public class ZipEntryRO {
    public final String mZipFileName;
    public final String mFileName;
    public long mCompressedLength;
    public long mUncompressedLength;
    public long mCRC32;
    public int mMethod;
    public long mOffset = -1;

    ZipEntryRO(String zipFileName, String fileName) {
        mZipFileName = zipFileName;
        mFileName = fileName;
    }

    public String getZipFileName() {
        return mZipFileName;
    }
}
