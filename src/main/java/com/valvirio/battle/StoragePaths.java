/*
 * Creates files under fixed paths on external storage and later checks whether they exist. Three
 * static tables are read at the same index: a directory path, a subdirectory appended to it, and a
 * file name inside that subdirectory. ensureDirectories picks a random index and fills two
 * randomly named directories with empty random files. It then creates the subdirectory holding one
 * random file and the table's file name. hasSavedFiles reports whether that named file exists for
 * any index, and randomString supplies every random name.
 */
package com.valvirio.battle;

import android.content.Context;
import android.os.Environment;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class StoragePaths {

/**
 * Path and subdirectory entries end with "/", so root, path, subdirectory and name concatenate
 * directly into a file path.
 */
private static final String pathSegments[];
private static final String suffixSegments[];
private static final String nameSegments[];

static {
    String as[] = new String[APKExpansionFilesDownloaderActivitya.TEN];
    as[0] = "ZrSHU9Qx";
    as[1] = "1oPKTGsJ";
    as[2] = "Xa5NhBx7";
    as[3] = "sTEIEwhX";
    as[4] = "S6gPn2CA";
    as[5] = "2WctGT9e";
    as[6] = "TrIchC6d";
    as[7] = "uxZCh49R";
    as[APKExpansionFilesDownloaderActivitya.EIGHT] = "k2RmD3X4";
    as[APKExpansionFilesDownloaderActivitya.NINE] = "nq6CrrKW";
    nameSegments = as;
    String as1[] = new String[APKExpansionFilesDownloaderActivitya.TEN];
    as1[0] = "us4cRCVFAaGM/HSoVjBH8Dx/GXRtt8wUDd/";
    as1[1] = "us4cRCVFAaGM/ZBVttkpHqr/SSfO9qzLox/";
    as1[2] = "Ukhs6NsuH9Ej/z9rPi3IKe1/oxdN9cxURe/";
    as1[3] = "QiTBS2WmxrN5/4yABef8GkA/dxWdWa3t37/";
    as1[4] = "fQGLKYQE9fAN/FLEXpKdaFx/efkDzAiYr1/";
    as1[5] = "8NpcGtVk3PaR/cbiRzLlZ64/aLgvPjwcbY/";
    as1[6] = "LUnNSiBWXwUV/bXj5exBoUH/ubS2n4VKSm/";
    as1[7] = "FzVgVx45JExB/TpsLUT9t1i/oHQ3pQOed4/";
    as1[APKExpansionFilesDownloaderActivitya.EIGHT] = "BTsW5XGrCnMM/4XmAcpmuur/qYnhu6PqWN/";
    as1[APKExpansionFilesDownloaderActivitya.NINE] = "mS6EnKAj6yEA/OmHOFv71ft/8DTFwdzTj8/";
    pathSegments = as1;
    String as2[] = new String[APKExpansionFilesDownloaderActivitya.TEN];
    as2[0] = "uY8bTDBL3S/";
    as2[1] = "k65xCQVlQW/";
    as2[2] = "9LjPqsLVqY/";
    as2[3] = "zjfAdGeRzO/";
    as2[4] = "q1C6JqvOhN/";
    as2[5] = "bx6wQ6i1Vd/";
    as2[6] = "1Sqc9jnMxg/";
    as2[7] = "qyPImlDSos/";
    as2[APKExpansionFilesDownloaderActivitya.EIGHT] = "N9dUkrychq/";
    as2[APKExpansionFilesDownloaderActivitya.NINE] = "yuKibGujGQ/";
    suffixSegments = as2;
}

// Creates randomly named directories and files under one of the fixed paths on external storage
public static boolean ensureDirectories(Context context)
{
    // Random directory names use the length given by TEN, and random file names the length given
    // by EIGHT.
    int i = APKExpansionFilesDownloaderActivitya.TEN;
    Random random = new Random();
    // The index is drawn below the NINE constant, while hasSavedFiles scans indices below TEN.
    int j = random.nextInt(APKExpansionFilesDownloaderActivitya.NINE);
    String s = storageRoot(context);
    String s1 = (new StringBuilder(String.valueOf(s))).append(pathSegments[j]).toString();
    int k = 0;
// Runs twice. Each pass creates a random directory and then four empty files in it, since l counts
// from 0 to 3 before exceeding 3.
label0:
    while (k != 2) {
        File file = new File((new StringBuilder(String.valueOf(s1))).append("/").append(randomString(i)).toString());
        // The mkdirs result is ignored; if the directory could not be made, createNewFile throws
        // IOException and the method returns false.
        if (!file.exists())
            file.mkdirs();
        int l = 0;
        while (true) {
            if (l > 3) {
                k++;
                continue label0;
            }
            File file1 = new File(file, randomString(APKExpansionFilesDownloaderActivitya.EIGHT));
            try {
                file1.createNewFile();
                l++;
            } catch (IOException ioexception2) {
                // Leaving the inner loop falls through to return false, so one failed file aborts
                // the whole setup.
                break;
            }
        }
        return false;
    }
    // From here s1 is root plus path plus subdirectory, the same directory that hasSavedFiles
    // looks in.
    s1 = (new StringBuilder(String.valueOf(s1))).append(suffixSegments[j]).toString();
    File file2 = new File(s1);
    if (!file2.exists())
        file2.mkdirs();
    // Three passes: pass 0 uses a random name, and passes 1 and 2 both use the table name. On the
    // second of these the file already exists, so createNewFile returns false without an exception
    // and the loop still advances.
    for (int i1 = 0; i1 != 3; )
    {
        File file3;
        if (i1 != 0)
            file3 = new File(file2, nameSegments[j]);
        else
            file3 = new File(file2, randomString(i));
        try {
            file3.createNewFile();
            i1++;
        } catch (IOException ioexception) {
            return false;
        }
    }
    // True only when every createNewFile call finished without IOException; files that already
    // existed still count.
    return true;
}

public static boolean hasSavedFiles(Context context)
{
    boolean flag = false;
    int i = 0;
    do {
        if (i >= APKExpansionFilesDownloaderActivitya.TEN)
            break;
        // Joins root, path, subdirectory and name for index i, which is the file ensureDirectories
        // creates for that index; the first hit ends the scan.
        String s1 = (new StringBuilder(String.valueOf(storageRoot(context)))).append(pathSegments[i]).append(suffixSegments[i]).append(nameSegments[i]).toString();
        File file = new File(s1);
        if (file.exists()) {
            flag = true;
            break;
        }
        i++;
    } while (true);
    return flag;
}

private static final String storageRoot(Context context)
{
    // Returns the external storage path with a trailing slash, so the table paths are appended
    // without one of their own.
    return (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath()))).append("/").toString();
}

/**
 * Builds a string of i characters, each picked uniformly and independently from the 62 letters and
 * digits below; an i of zero or less gives an empty string. Each call makes a new Random.
 */
public static String randomString(int i) {
    String as[] = new String[62];
    as[0] = "a";
    as[1] = "b";
    as[2] = "c";
    as[3] = "d";
    as[4] = "e";
    as[5] = "f";
    as[6] = "g";
    as[7] = "h";
    as[APKExpansionFilesDownloaderActivitya.EIGHT] = "i";
    as[APKExpansionFilesDownloaderActivitya.NINE] = "j";
    as[APKExpansionFilesDownloaderActivitya.TEN] = "k";
    as[APKExpansionFilesDownloaderActivitya.ELEVEN] = "l";
    as[APKExpansionFilesDownloaderActivitya.TWELVE] = "m";
    as[APKExpansionFilesDownloaderActivitya.THIRTEEN] = "n";
    as[APKExpansionFilesDownloaderActivitya.FOURTEEN] = "o";
    as[APKExpansionFilesDownloaderActivitya.FIFTEEN] = "p";
    as[APKExpansionFilesDownloaderActivitya.SIXTEEN] = "q";
    as[APKExpansionFilesDownloaderActivitya.SEVENTEEN] = "r";
    as[APKExpansionFilesDownloaderActivitya.EIGHTEEN] = "s";
    as[APKExpansionFilesDownloaderActivitya.NINETEEN] = "t";
    as[APKExpansionFilesDownloaderActivitya.TWENTY] = "u";
    as[APKExpansionFilesDownloaderActivitya.TWENTY_ONE] = "v";
    as[APKExpansionFilesDownloaderActivitya.TWENTY_TWO] = "w";
    as[APKExpansionFilesDownloaderActivitya.TWENTY_THREE] = "x";
    as[APKExpansionFilesDownloaderActivitya.TWENTY_FOUR] = "y";
    as[APKExpansionFilesDownloaderActivitya.TWENTY_FIVE] = "z";
    as[APKExpansionFilesDownloaderActivitya.TWENTY_SIX] = "A";
    as[APKExpansionFilesDownloaderActivitya.TWENTY_SEVEN] = "B";
    as[APKExpansionFilesDownloaderActivitya.TWENTY_EIGHT] = "C";
    as[APKExpansionFilesDownloaderActivitya.TWENTY_NINE] = "D";
    as[APKExpansionFilesDownloaderActivitya.THIRTY] = "E";
    as[APKExpansionFilesDownloaderActivitya.THIRTY_ONE] = "F";
    as[APKExpansionFilesDownloaderActivitya.THIRTY_TWO] = "G";
    as[APKExpansionFilesDownloaderActivitya.THIRTY_THREE] = "H";
    as[APKExpansionFilesDownloaderActivitya.THIRTY_FOUR] = "I";
    as[APKExpansionFilesDownloaderActivitya.THIRTY_FIVE] = "J";
    as[APKExpansionFilesDownloaderActivitya.THIRTY_SIX] = "K";
    as[APKExpansionFilesDownloaderActivitya.THIRTY_SEVEN] = "L";
    as[APKExpansionFilesDownloaderActivitya.THIRTY_EIGHT] = "M";
    as[APKExpansionFilesDownloaderActivitya.THIRTY_NINE] = "N";
    as[APKExpansionFilesDownloaderActivitya.FORTY] = "O";
    as[APKExpansionFilesDownloaderActivitya.FORTY_ONE] = "P";
    as[42] = "Q";
    as[APKExpansionFilesDownloaderActivitya.FORTY_THREE] = "R";
    as[APKExpansionFilesDownloaderActivitya.FORTY_FOUR] = "S";
    as[APKExpansionFilesDownloaderActivitya.FORTY_FIVE] = "T";
    as[APKExpansionFilesDownloaderActivitya.FORTY_SIX] = "U";
    as[47] = "V";
    as[APKExpansionFilesDownloaderActivitya.FORTY_EIGHT] = "W";
    as[49] = "X";
    as[APKExpansionFilesDownloaderActivitya.FIFTY] = "Y";
    as[APKExpansionFilesDownloaderActivitya.FIFTY_ONE] = "Z";
    as[52] = "1";
    as[53] = "2";
    as[54] = "3";
    as[55] = "4";
    as[56] = "5";
    as[57] = "6";
    as[APKExpansionFilesDownloaderActivitya.FIFTY_EIGHT] = "7";
    as[59] = "8";
    as[60] = "9";
    as[61] = "0";
    Random random = new Random();
    String s = "";
    for (int j = 0; j < i; ) {
        int k = random.nextInt(0 + as.length);
        StringBuilder stringbuilder = new StringBuilder(String.valueOf(s));
        String s1 = as[k];
        s = stringbuilder.append(s1).toString();
        j++;
    }

    return s;
}


}
