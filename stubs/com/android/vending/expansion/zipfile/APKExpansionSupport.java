package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import com.google.android.vending.expansion.downloader.main.Helpers;

/**
 * Stand-in for the expansion zip library's entry point (not available here): the main and patch
 * expansion files of the given versions, read as one zip; null when neither is there.
 */
public class APKExpansionSupport {

    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        ZipResourceFile zip = null;
        String[] names = {
            Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, true, mainVersion)),
            Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, false, patchVersion))
        };
        for (String name : names) {
            if (!new File(name).isFile()) continue;
            if (zip == null) zip = new ZipResourceFile(name);
            else zip.addPatchFile(name);
        }
        return zip;
    }
}
