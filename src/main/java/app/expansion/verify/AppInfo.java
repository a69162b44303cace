/*
 * Holds the identifiers and version code that describe this app to the license server. The
 * constructor stores domain under appName, groupId under apiKey, contentsId under secret and
 * binaryId under locale, and the getters return those fields unchanged. The session id is the only
 * mutable field: it is 0 until setSessionId is called.
 */
package app.expansion.verify;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The ids that name this app to the license server: its domain, the group, contents and binary
 * ids, the app's version code and the session id that IntegrityChecker sets.
 */
public class AppInfo {

    private String appName;
    private String apiKey;
    private String secret;
    private String locale;
    private int versionCode;
    private int sessionId;

    public AppInfo(Activity activity, String domain, String groupId, String contentsId, String binaryId){
        appName = domain;
        apiKey = groupId;
        secret = contentsId;
        locale = binaryId;
        try{
            // Reads the installed package's own version code; if the package manager cannot find
            // this package name, versionCode stays 0 instead of the exception propagating out of
            // the constructor.
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
    }

    public String getAppName(){
        return appName;
    }

    public String getApiKey(){
        return apiKey;
    }

    public String getSecret(){
        return secret;
    }

    public String getLocale(){
        return locale;
    }

    public int getVersionCode(){
        return versionCode;
    }

    public String getSessionId(){
        // Converted on every call from the int field, so an unset id reads as "0" and
        // setSessionId(42) makes it "42".
        return String.valueOf(sessionId);
    }

    public void setSessionId(int sessionId){
        this.sessionId = sessionId;
    }
}
