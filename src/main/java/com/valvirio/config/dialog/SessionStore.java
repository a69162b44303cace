/*
 * Keeps one session id for the app-wide INSTANCE, both in memory and in an encrypted file. setSid
 * stores the id as UTF-8 bytes in GuardedInt slots, and getSid rebuilds the string from them,
 * returning null when nothing is held. loadSid fills the slots from the Wi-Fi MAC address when
 * EnvironmentConfig.isSupported() is true. Otherwise it reads sid.txt, AES-decrypted with the key
 * from NativeMethod.getString4(). saveSid only encrypts and writes the file, so setSid must also
 * be called to change what getSid returns; generateSid makes a new random id without storing it.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.android_googleplay.guardiancrossE.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.UUID;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.Accel.GuardedInt;
import jp.co.bellatix.Native.NativeMethod;

public enum SessionStore
{
    INSTANCE;
    
    // SID bytes are kept in GuardedInt slots instead of a plain String.
    private GuardedInt[] guardedBytes = new GuardedInt[64];
    /**
     * Number of slots that hold the current id; slots past it may keep bytes of an older, longer
     * id, and they are never read.
     */
    private int byteCount = 0;
    
    private void copyFile(final File file, final File file2) throws IOException {
        FileChannel fileChannel = null;
        FileChannel fileChannel2 = null;
        try {
            fileChannel = new FileInputStream(file).getChannel();
            fileChannel2 = new FileOutputStream(file2).getChannel();
            // A single transferTo call copies the whole source; both channels are closed whether
            // or not it throws, and the original throwable is rethrown.
            fileChannel.transferTo(0L, fileChannel.size(), fileChannel2);
        }
        catch (Throwable t) {
            if (fileChannel != null) {
                fileChannel.close();
            }
            if (fileChannel2 != null) {
                fileChannel2.close();
            }
            throw t;
        }
        if (fileChannel != null) {
            fileChannel.close();
        }
        if (fileChannel2 != null) {
            fileChannel2.close();
        }
    }
    
    private void readSidFile(final Context context) {
        FileInputStream fileInputStream = null;
        try {
            try {
                fileInputStream = context.openFileInput("sid.txt");
                final byte[] array = new byte[fileInputStream.available()];
                fileInputStream.read(array);
                final byte[] decryptAes = ResourceUtil.decryptAes(array, NativeMethod.getString4());
                this.setSid(new String(decryptAes));
                // The decrypted bytes are zeroed once the id has been copied into the slots.
                for (int i = 0; i != decryptAes.length; i++) {
                    decryptAes[i] = 0;
                }
            }
            catch (FileNotFoundException ex) {
                // Failures become a RuntimeException, which loadSid catches, so a missing file
                // leaves the held id unchanged.
                throw new RuntimeException("FileNotFoundException." + ex.getMessage());
            }
            catch (IOException ex2) {
                throw new RuntimeException("IOException." + ex2.getMessage());
            }
        }
        catch (Throwable t) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                }
                catch (IOException ex3) {
                    throw new RuntimeException("IOException." + ex3.getMessage());
                }
            }
            throw t;
        }
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            }
            catch (IOException ex4) {
                throw new RuntimeException("IOException." + ex4.getMessage());
            }
        }
    }
    
    /**
     * Writes to sid.txt.tmp first, then renames the temp file over sid.txt; the loop
     * allows up to three tries.
     */
    private void writeSidFile(final Context context, final String s) {
        FileOutputStream fileOutputStream = null;
        boolean b = false;
        for (int i = 0; i < 3 && !b; i++) {
            fileOutputStream = null;
            try {
                try {
                    // Mode 0 is Context.MODE_PRIVATE, so each try overwrites any earlier temp
                    // file.
                    fileOutputStream = context.openFileOutput("sid.txt.tmp", 0);
                    fileOutputStream.write(ResourceUtil.encryptAes(s.getBytes(), NativeMethod.getString4()));
                    try {
                        fileOutputStream.close();
                    }
                    catch (IOException ex) {
                        throw new RuntimeException("IOException." + ex.getMessage());
                    }
                    fileOutputStream = null;
                    // Only a false rename result repeats the loop; any exception closes the
                    // stream, is rethrown and ends the loop.
                    b = context.getFileStreamPath("sid.txt.tmp").renameTo(context.getFileStreamPath("sid.txt"));
                }
                catch (FileNotFoundException ex2) {
                    throw new RuntimeException("FileNotFoundException." + ex2.getMessage());
                }
                catch (IOException ex3) {
                    throw new RuntimeException("IOException." + ex3.getMessage());
                }
            }
            catch (Throwable t) {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    }
                    catch (IOException ex4) {
                        throw new RuntimeException("IOException." + ex4.getMessage());
                    }
                }
                throw t;
            }
        }
    }
    
    private void storeEncoded(final String s) {
        try {
            final byte[] bytes = s.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                // Slots are created on first use and then reused; a value longer than 64 UTF-8
                // bytes throws ArrayIndexOutOfBoundsException, and a null value throws
                // NullPointerException.
                if (this.guardedBytes[i] == null) {
                    this.guardedBytes[i] = new GuardedInt();
                }
                this.guardedBytes[i].set(bytes[i]);
            }
            this.byteCount = bytes.length;
        }
        catch (UnsupportedEncodingException ex) {}
    }
    
    private String readSid() {
        String s = null;
        // No bytes, or bytes that decode to an empty string, give null, which makes hasSid false.
        if (this.byteCount != 0) {
            try {
                final byte[] array = new byte[this.byteCount];
                for (int i = 0; i < array.length; i++) {
                    array[i] = 0;
                }
                for (int j = 0; j < this.byteCount; j++) {
                    array[j] = (byte) this.guardedBytes[j].get();
                }
                final String s2 = new String(array, "UTF-8");
                if (s2.length() != 0) {
                    s = s2;
                }
            }
            catch (UnsupportedEncodingException ex) {}
        }
        return s;
    }
    
    public String getSid() {
        return this.readSid();
    }
    
    public void loadSid(final Context context) {
        if (EnvironmentConfig.isSupported()) {
            // "wifi" names the Wi-Fi system service; its MAC address string becomes the id through
            // setSid.
            this.setSid(((WifiManager)RootViewController.getInstance().getSystemService("wifi")).getConnectionInfo().getMacAddress());
        }
        else {
            try {
                // Read or decrypt errors are swallowed, which leaves whatever id was held before,
                // possibly none.
                this.readSidFile(context);
            }
            catch (RuntimeException ex) {}
        }
    }
    
    public void saveSid(final Context context, final String s) {
        this.writeSidFile(context, s);
    }
    
    public void setSid(final String s) {
        this.storeEncoded(s);
    }
    
    public boolean hasSid() {
        return this.getSid() != null;
    }
    
    public String generateSid() {
        // The 32 hex digits of a random UUID, with dashes removed, cut to the first SID_LENGTH
        // characters; a length above 32 throws StringIndexOutOfBoundsException.
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, AppConstants.SID_LENGTH);
    }
}
