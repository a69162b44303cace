/*
 * Background thread started by LicenseManager. It reads the installed package archive and stores
 * two things in the manager: an Adler-32 checksum of one entry and a property from a config entry.
 * It then creates the native license result and marks the manager ready. The manager's checksum,
 * configValue, licenseResult, session id and ready flag are written here, and ready is set last,
 * after the others. The activity field has to be assigned before start, because it is passed to
 * the native bridge when the manager is validated.
 */
package app.expansion.verify;

import android.app.Activity;

import java.io.InputStream;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.Adler32;
import java.util.zip.ZipEntry;

import app.main.MainApplication;
import jp.serialgames.ndk.NativeBridge;
import jp.serialgames.ndk.NativeLibLoader;

class IntegrityChecker extends Thread {

    final LicenseManager owner;
    Activity activity;

    IntegrityChecker(LicenseManager manager){
        owner = manager;
    }

    @Override
    public void run(){
        JarFile jarFile;
        ZipEntry checksumEntry, configEntry;
        InputStream stream;

        try {
            jarFile = new JarFile(owner.context.getApplicationInfo().sourceDir);
            try{
                checksumEntry = jarFile.getEntry(LicenseManager.checksumEntry);
                if(checksumEntry != null){
                    try{
                        System.gc();
                        stream = jarFile.getInputStream(checksumEntry);
                        try{
                            // The entry is fed to Adler32 in 1 KB chunks, and a read of 0 or -1
                            // ends the loop. On any failure checksum is reset to 0; if the entry
                            // is absent, checksum keeps its prior value.
                            Adler32 checksum = new Adler32();
                            byte[] data = new byte[1024];
                            int len;
                            while(true){
                                len = stream.read(data);
                                if(len <= 0) break;
                                checksum.update(data, 0,len);
                            }
                            owner.checksum = checksum.getValue();
                        } finally{
                            stream.close();
                        }
                    } catch(Exception e) {
                        owner.checksum = 0L;
                        MainApplication.logError(this, e);
                    }
                }

                try{
                    configEntry = jarFile.getEntry(LicenseManager.primaryEntry);
                    // The fallback entry is tried only when the primary one is missing. If neither
                    // exists, configValue is left unchanged.
                    if(configEntry == null) configEntry = jarFile.getEntry(LicenseManager.fallbackEntry);
                    if(configEntry != null){
                        System.gc();
                        stream = jarFile.getInputStream(configEntry);
                        try{
                            Properties config = new Properties();
                            config.load(stream);
                            owner.configValue = config.getProperty(LicenseManager.propertyKey);
                        } finally{
                            stream.close();
                        }
                    }
                } catch(Exception e) {
                    owner.configValue = "";
                    MainApplication.logError(this, e);
                }
            } catch(Throwable t) {
                if(jarFile != null) jarFile.close();
                throw t;
            }
            if(jarFile != null) jarFile.close();
        } catch(Exception e) {
            MainApplication.logError(this, e);
        }

        // Only a validated install passes the computed checksum and notifies the native side;
        // otherwise the loader is given 0.
        if(owner.validated) {
            owner.licenseResult = NativeLibLoader.getInstance(owner.context, LicenseManager.resourceEntry, owner.checksum);
            NativeBridge.getInstance().notifyNative(owner.licenseResult.getTimestamp(), owner.checksum, activity);
        } else {
            owner.licenseResult = NativeLibLoader.getInstance(owner.context, LicenseManager.resourceEntry, 0L);
        }
        // The native result's code becomes the session id that getRegion returns.
        owner.deviceInfo.setSessionId(owner.licenseResult.getCode());
        owner.ready = true;
    }

}
