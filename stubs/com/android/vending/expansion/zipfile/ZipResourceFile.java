package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the expansion zip library (not available here), over java.util.zip: one or more
 * zip files read as one, a later file's entry replacing an earlier one of the same name. Entries
 * are read as streams; a stored (uncompressed) entry can also be opened as a file descriptor over
 * its bytes in the zip, as the media player wants.
 */
public class ZipResourceFile {

    private final Map<String, ZipEntryRO> entries = new LinkedHashMap<String, ZipEntryRO>();
    private final Map<String, ZipFile> zips = new LinkedHashMap<String, ZipFile>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    void addPatchFile(String zipFileName) throws IOException {
        ZipFile zip = new ZipFile(zipFileName);
        zips.put(zipFileName, zip);
        Enumeration<? extends ZipEntry> all = zip.entries();
        while (all.hasMoreElements()) {
            ZipEntry e = all.nextElement();
            if (e.isDirectory()) continue;
            ZipEntryRO entry = new ZipEntryRO(zipFileName, e.getName());
            entry.mCompressedLength = e.getCompressedSize();
            entry.mUncompressedLength = e.getSize();
            entry.mCRC32 = e.getCrc();
            entry.mMethod = e.getMethod();
            entries.put(e.getName(), entry);
        }
        readOffsets(zipFileName);
    }

    /** Walks the local headers of the zip to find where each entry's data starts. */
    private void readOffsets(String zipFileName) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(zipFileName));
        try {
            long pos = 0;
            byte[] header = new byte[30];
            byte[] word = new byte[4];
            while (true) {
                try {
                    in.readFully(header);
                } catch (EOFException e) {
                    return;
                }
                if (le(header, 0, 4) != 0x04034b50L) return;
                byte[] name = new byte[(int) le(header, 26, 2)];
                in.readFully(name);
                in.skipBytes((int) le(header, 28, 2));
                pos += 30 + name.length + le(header, 28, 2);
                ZipEntryRO entry = entries.get(new String(name, "UTF-8"));
                long size = entry != null ? entry.mCompressedLength : le(header, 18, 4);
                if (entry != null && entry.mZipFileName.equals(zipFileName)) entry.mOffset = pos;
                in.skipNBytes(size);
                pos += size;
                if ((le(header, 6, 2) & 8) != 0) {
                    // a data descriptor follows: an optional signature, the CRC and both sizes
                    in.readFully(word);
                    int rest = le(word, 0, 4) == 0x08074b50L ? 12 : 8;
                    in.skipNBytes(rest);
                    pos += 4 + rest;
                }
            }
        } finally {
            in.close();
        }
    }

    private static long le(byte[] b, int off, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    public ZipEntryRO[] getAllEntries() {
        return entries.values().toArray(new ZipEntryRO[entries.size()]);
    }

    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null) return null;
        ZipFile zip = zips.get(entry.mZipFileName);
        return zip.getInputStream(zip.getEntry(assetPath));
    }

    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null || entry.mMethod != ZipEntry.STORED || entry.mOffset < 0) return null;
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(entry.mZipFileName), ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, entry.mOffset, entry.mUncompressedLength);
        } catch (IOException e) {
            return null;
        }
    }
}
