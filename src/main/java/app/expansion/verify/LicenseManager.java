/*
 * Singleton that gathers device and install identity at startup. It reads ids and flags from an
 * XML resource found by reflection, hashes the Android ID, keeps a persisted random UUID, sets the
 * HTTP user agent and checks the signing signature. It then starts an IntegrityChecker thread,
 * which later fills checksum, configValue and licenseResult and sets ready. Callers should check
 * isReady before reading getLicenseKey, getChecksum or getConfigValue. Most getters forward to the
 * AppInfo given at creation.
 */
package app.expansion.verify;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.api.strings.UrlBuilder;
import app.main.MainApplication;
import app.util.DebugLog;
import app.util.Utils;
import app.util.http.HttpUtils;
import jp.serialgames.ndk.NativeBridge;
import jp.serialgames.ndk.NativeLibLoader;

public class LicenseManager {

    public static final String configTagName = NativeBridge.resolveString("61A431B46A3C723D643E753F60407D417242784376446C456C4668477E4874497C4A6D4B773F9881345CD2875AF701884B5A3BDADD00083960ADB3AA0000005C");
    public static final String overrideTagName = NativeBridge.resolveString("CF7CFF8EC8F3C9FE01F50001C08EC1EBC2F5C3F3C4E7C5F43C868F7D00000026");
    public static final String flagTagName = NativeBridge.resolveString("F9E427B41E3BBE4BEE592E682E78DE88CE98FEA8CEB831E693AD7FD0013199EA2606CE3F935170008DBD6DCB3DDBDDEBBDFAFE0BCC6E316B00000048");

    static final String resourceEntry = NativeBridge.resolveString("C919CEA3B15CDF9926E02E01ACD7107740F0338A04000931A232CF33CD34C735D636C637DA38DA39CF3AD93B823C6DDE63DD0000004C");
    static final String propertyKey = NativeBridge.resolveString("F99356900829186C900374D031B00037DDE7E8C7FA880A081D382CE83A0848C85818682879B889D89C78AA68B8D8C838D8780EC8D9D80000004E");
    static final String primaryEntry = NativeBridge.resolveString("51A8C63B26C4309F940001B466B52AB62DB73DB82BB946BA25BB23BC28BD40BE33BF34C020C162A7FC6200000038");
    static final String fallbackEntry = NativeBridge.resolveString("F9A6039A518345AE5FF2DB21B71BFB0008907D9133923A93D494C095AF96CA97CA98C399A99ACC9BCD9CD09DA49ED89FCAF7D752D6E200000068");
    static final String checksumEntry = NativeBridge.resolveString("72E632C67F2980758138823883260E7562E534F8549B1E2E7C49A49A1BDE7CBD280E000A785379377A397B377C24973D022B0000005C");

    private static final String agentName = NativeBridge.resolveString("57F5773A5F836F925FA2283762009B2B700003BF76B40000002A");
    private static final String placeholderId = NativeBridge.resolveString("50ABEDC288364A78BE59FC76000639DE3AEF3BD03CD13DD23ED33FD440D541D642D743D844D945DA46DB47DC48DD2442026A00000042");

    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static LicenseManager instance = null;

    AppInfo deviceInfo;
    Context context;
    private String packageName;
    boolean validated;
    boolean ready;
    private boolean debugMode;
    private int signatureHash;
    private int configNumber;

    private String hashedAndroidId;
    private String uniqueId;
    private String uuid;
    private String hashedDeviceId;
    private String androidId;

    private int xmlResId;
    NativeLibLoader licenseResult;
    long checksum;
    String configValue;

    private LicenseManager(Activity activity, AppInfo info){
        String hash;
        SharedPreferences settings;
        ClassLoader loader;
        Class<?> resources;
        Field field;

        DebugLog.configure("net.sqexm.lib", false);
        ready = false;

        setDeviceInfo(info);
        context = activity.getApplicationContext();
        UrlBuilder.setAuthority(info.getAppName());

        settings = PreferenceManager.getDefaultSharedPreferences(context);
        // When the stored library version is missing or differs from the current marker, cookies
        // are cleared for both the application and the activity contexts. The marker is then
        // written, so this happens once per version change.
        if(settings == null || !"GP.1.1.1".equals(settings.getString("__sqexm_lib_version", null))){
            HttpUtils.clearCookies(context);
            HttpUtils.clearCookies(activity);
        }
        settings.edit().putString("__sqexm_lib_version", "GP.1.1.1").commit();

        packageName = context.getApplicationInfo().packageName;
        loader = context.getClassLoader();
        xmlResId = 0;
        // Finds the int id of the XML resource sqmk in the app's generated R$xml class. On any
        // failure xmlResId stays 0, and readXmlAttributes then returns only defaults.
        try{
            resources = loader.loadClass(packageName + ".R$xml");
            if(resources != null){
                field = resources.getDeclaredField("sqmk");
                if(field != null) xmlResId = field.getInt(resources);
            }
        } catch(Exception e) {
            xmlResId = 0;
            MainApplication.logError(this, e);
        }

        try{
            hash = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch(Exception e){
            hash = null;
        }
        // hashedAndroidId is computed from the raw ID, while hashedDeviceId below may use the XML
        // override.
        hashedAndroidId = encryptId(hash);
        androidId = hash;

        if(androidId != null && !"".equals(androidId)){
            // When the device reports the placeholder ID, a non-empty value attribute on the
            // override tag replaces it; an empty attribute keeps the reported ID.
            if(androidId.equals(placeholderId)){
                hash = (String) readXmlAttributes(overrideTagName, "value").get("value");
                if(!hash.equals("")) androidId = hash;
            }
            hashedDeviceId = encryptId(androidId);
        } else {
            // A null or empty ID leaves both the ID and its hash null.
            androidId = null;
            hashedDeviceId = null;
        }

        hash = hashedAndroidId;
        if(hash == null) hash = "";
        // The UUID is generated once and stored in default shared preferences, so later launches
        // reuse the same value.
        uuid = settings.getString("__sqexm_lib_uuid", null);
        if(uuid == null){
            uuid = UUID.randomUUID().toString();
            settings.edit().putString("__sqexm_lib_uuid", uuid).commit();
        }
        // The prefixes mark the source: xa for the hashed Android ID (empty if that was null) and
        // xu for the stored UUID, so a UUID becomes xu plus its 36 characters.
        uniqueId = "xa" + hash;
        uuid = "xu" + uuid;

        // The user agent carries the agent name, API key, secret, device model, OS release,
        // library version marker and locale.
        HttpUtils.setUserAgent(String.format("SQSM-APP fv01 (%s/%s/%s; %s; %s; %s; %s)", agentName, deviceInfo.getApiKey(),
                deviceInfo.getSecret(), Build.MODEL, Build.VERSION.RELEASE, "GP.1.1.1", Locale.getDefault().toString()));

        Map<String, String> config;
        configNumber = 0;

        // A missing or non-numeric value leaves configNumber at 0, and that value is then passed
        // to the signature check.
        config = readXmlAttributes(configTagName, "value");
        try{
            if(config.containsKey("value")) configNumber = Integer.parseInt(config.get("value"));
        } catch(NumberFormatException e) {
            configNumber = 0;
        }

        config = readXmlAttributes(flagTagName, "value");
        // readXmlAttributes presets every key to an empty string, so get never returns null here;
        // only the exact text true enables debug mode.
        debugMode = config.get("value").equals("true");

        validated = Utils.checkSignature(context, configNumber);

        signatureHash = 0;
        try {
            // Only the first signing signature is hashed. No signatures, or an unknown package
            // name, gives 0.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if(packageInfo.signatures.length > 0) signatureHash = packageInfo.signatures[0].hashCode();
        } catch (PackageManager.NameNotFoundException e) {
            signatureHash = 0;
        }

        // Started last, so the thread runs after context, deviceInfo and validated are already
        // set.
        IntegrityChecker integrityChecker = new IntegrityChecker(this);
        integrityChecker.activity = activity;
        integrityChecker.start();
    }

    /**
     * Later calls return the existing instance and ignore their arguments.
     */
    public static LicenseManager getInstance(Activity activity, AppInfo info){
        if(instance == null) instance = new LicenseManager(activity, info);
        return instance;
    }

    /**
     * Joins the ID with a fixed segment from UrlBuilder and returns the MD5 of the result via
     * Utils. Any exception is logged and gives an empty string.
     */
    private String encryptId(String id){
        String result = "";
        try{
            result = Utils.md5(UrlBuilder.joinPath(id, UrlBuilder.encodedValue4));
        } catch (Exception e) {
            MainApplication.logError(this, e);
        }
        return result;
    }

    /**
     * Returns a map holding every requested key, defaulting to an empty string. Values come from
     * the attributes of each start tag named tag in the sqmk resource, and when the tag repeats,
     * the last match wins for each key. Parse errors are logged, and whatever was read so far is
     * returned.
     */
    public Map readXmlAttributes(String tag, String ... keys){
        Map<String, String> data = new HashMap<String, String>();
        int i, len;
        for(i = 0, len = keys.length; i < len; i++) {
            data.put(keys[i], "");
        }
        if(xmlResId == 0) return data;

        String attrName, attrValue;
        int parserEvent, attrs;
        String key;
        XmlResourceParser parser;
        try{
            parser = context.getResources().getXml(xmlResId);
            for(parserEvent = parser.next(); parserEvent != XmlPullParser.END_DOCUMENT; parserEvent = parser.next()){
                switch(parserEvent){
                    case XmlPullParser.START_TAG:
                        if(!tag.equals(parser.getName())) break;
                        attrs = parser.getAttributeCount();
                        for(i = 0; i < attrs; i++){
                            for(int j = 0; j < keys.length; j++){
                                key = keys[j];
                                attrName = parser.getAttributeName(i);
                                if(key.equals(attrName)){
                                    attrValue = parser.getAttributeValue(i);
                                    data.put(key, attrValue);
                                }
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            MainApplication.logError(this, e);
        }

        return data;
    }

    public void setDeviceInfo(AppInfo info){
        deviceInfo = info;
    }

    public boolean isReady(){
        return ready;
    }

    public boolean isValidated(){
        return validated;
    }

    public String getUserId(){
        return deviceInfo.getApiKey();
    }

    public String getClientId(){
        return deviceInfo.getSecret();
    }

    public String getServerKey() {
        // Returns the locale held by AppInfo.
        return deviceInfo.getLocale();
    }

    public String getSessionCode(){
        // The AppInfo version code, as decimal text.
        return String.valueOf(deviceInfo.getVersionCode());
    }

    public String getRegion(){
        // The session id that IntegrityChecker wrote from the native result code.
        return deviceInfo.getSessionId();
    }

    public String getLicenseKey(){
        // licenseResult is null until IntegrityChecker has finished, so check isReady first.
        return licenseResult.getToken();
    }

    public long getChecksum(){
       return checksum;
    }

    public String getConfigValue(){
        return configValue;
    }

    public String getHashedAndroidId(){
        return hashedAndroidId;
    }

    public String getUniqueId(){
        return uniqueId;
    }

    public String getUuid(){
        return uuid;
    }

}
