/*
 * Resolves server base URLs, store links, and language and app-version settings from Android
 * resources, according to one fixed environment constant. Most URL getters read
 * RootViewController's application context and pick a StringIds resource for each Environment2
 * value. The API, cache and SQMK API getters return an empty string when that context is null,
 * while the support and static getters need it to be set. Language state is a static field that
 * loadLanguage fills and isLanguageReady checks, so loadLanguage must run first.
 */
package jp.co.fentevan.payment;

import android.content.Context;
import com.valvirio.config.dialog.PurchaseDialogs;
import jp.co.bellatix.view.GlUtils;

/**
 * 接続先環境の設定と、環境ごとのURL取得を行う。
 *
 */
public class EnvironmentConfig {
	/**
	 * Fixed at PUBLISH, so every environment switch below takes its PUBLISH branch, and
	 * getSqmkDomain its PUBLISH domain. Changing this one constant redirects all of them at once.
	 */
	private static final Environment2 environment = Environment2.PUBLISH;
	public static int languageId = 1;
	
	
	/**
	 * Returns true unconditionally, which makes isClientIdLogin always return false.
	 */
	public static boolean isSupported() {
		return true;
	}

	/**
	 * Client-id login (usr111) is used where the sid is not the device's own (isSupported false).
	 */
	public static boolean isClientIdLogin() {
		return !isSupported();
	}
	
	public static String baseUrl = "";
	
	/**
	 * APIURLベース
	 * @return
	 */
    public static final String getApiBaseUrl() {
    	int urlResourceId;
    	if (RootViewController.getAppContext() == null) {
    		return "";
		}
		// The default branch is reached only if Environment2 gains a constant that has no case
		// here; it then throws rather than returning a URL.
		switch(environment) {
    		case LOCAL:      urlResourceId = StringIds.API_URL_BASE_LOCAL;   break;
			case DEV:        urlResourceId = StringIds.API_URL_BASE_DEV;     break;
			case CLOSE:      urlResourceId = StringIds.API_URL_BASE_CLOSE;   break;
			case PUBLISH:    urlResourceId = StringIds.API_URL_BASE_PUBLISH; break;
			default: throw new RuntimeException("srvurlerror.");
		}
		return RootViewController.getAppContext().getResources().getString(urlResourceId);
    }
		
	/**
	 * SQMKドメイン導出
	 */
	public static String getSqmkDomain(Context context) {
	
		
		int domainResourceId;
	    // Unlike the URL getters, a null context here throws instead of returning an empty string.
	    if(context == null) {
	    	throw new RuntimeException("sqmkdevserverurlerror.context is null.");
		}
	    
		switch(environment) {
			// LOCAL falls through to DEV, so both use the DEV domain resource; there is no local
			// domain entry.
			case LOCAL:				
			case DEV:
				domainResourceId = StringIds.SQMK_SETTINGS_DOMAIN_DEV;     break;
			case CLOSE:      domainResourceId = StringIds.SQMK_SETTINGS_DOMAIN_CLOSE;   break;
			case PUBLISH:    domainResourceId = StringIds.SQMK_SETTINGS_DOMAIN_PUBLISH; break;
			default: throw new RuntimeException("sqmkdevserverurlerror.");
		}
		
		return context.getResources().getString(domainResourceId);
	}
	
	/**
	 * サポートページURLを返す
	 */
    public static final String getSupportUrl() {
        // There is no null check, so this needs RootViewController's application context to be set
        // already.
        return RootViewController.getAppContext().getString(StringIds.SERVER_SUPPORT_URL);
    }
	
	/**
	 * 言語設定IDが既定値(1)以外か返す
	 */
	public static boolean isNonDefaultLanguage(int languageId) {
		// Example: 1 gives false, and 2 gives true.
		return (1) != languageId;
	}
	
	/**
	 * -1 marks that loadLanguage has not run yet; isLanguageReady rejects that value by throwing.
	 */
	public static int language = -1;

	/**
	 * 読み込み済みの言語設定が既定値以外か返す
	 */
	public static boolean isLanguageReady() {
		
		if(-1 == language){
			throw new IllegalArgumentException("Language settings is not initialized.");
		}
		return isNonDefaultLanguage(language);
	}
	
	/**
	 * 言語設定を読み込む
	 */
	public static int loadLanguage(Context context) {
    	// Stores the resource value in language and returns it in one step, so callers can use the
    	// result directly.
    	return language = context.getResources().getInteger(IntegerIds.LANGUAGE);
	}

	/** キャッシュサーバーのベースドメインを取得します。 */
    public static final String getCacheBaseUrl() {
		String url = "";
		// With no application context the empty url is kept, so getMaintenanceUrl then yields just
		// "maintenance/".
		if(RootViewController.getAppContext() != null){
			int urlResourceId;
			switch(environment) {
				case LOCAL:      urlResourceId = StringIds.CACHE_URL_BASE_LOCAL;   break;
				case DEV:        urlResourceId = StringIds.CACHE_URL_BASE_DEV;     break;
				case CLOSE:      urlResourceId = StringIds.CACHE_URL_BASE_CLOSE;   break;
				case PUBLISH:    urlResourceId = StringIds.CACHE_URL_BASE_PUBLISH; break;
				default: throw new RuntimeException("cacheurlerror.");
			}
			url = RootViewController.getAppContext().getResources().getString(urlResourceId);
		}
		return url;
    }

	/** 静的リソースサーバーのベースURLを取得します */
	public static final String getStaticBaseUrl(){
		// Always reads the PUBLISH static resource regardless of environment, and needs the
		// application context to be set.
		return RootViewController.getAppContext().getResources().getString(StringIds.STATIC_URL_BASE_PUBLISH);
	}

	public static final String getMarketUrl(Context c) {
		String url;
		if(!StoreInfo.getStoreName().equals("SQMK")) {
			url = PurchaseDialogs.getPortal().getStoreUrl();
		} else {
			url = "market://details?id=" + c.getPackageName();
		}
		
		GlUtils.logInfo(EnvironmentConfig.class.getSimpleName(), url);
		return url; 
	}
  
	/** メンテナンス画面リソースへのURLを取得します */
	public static final String getMaintenanceUrl() {
		return getCacheBaseUrl() + "maintenance/";
	}
	
	/** デバッグサーバーベースURLを返します (the local machine; no fixed LAN address) */
	public static final String getDebugServerUrl() {
		return "http://192.168.2.227";
	}
	
	/** 自身のアプリバージョン */
	public static int loadAppVersion(Context context) {
    	int appVersion = 0;
    	// When context is null, GlUtils.throwRuntime reports the error; if that call returns, 0 is
    	// returned as the version.
    	if (context != null) {
			appVersion = context.getResources().getInteger(IntegerIds.APP_VERSION);
		} else {
			GlUtils.throwRuntime(EnvironmentConfig.class.getSimpleName(), "contextIsNull.");
		}
    	return appVersion;
	}
	
	/** マーケット用APIサーバーのベースURLを取得します */
	public static String getSqmkApiBaseUrl() {
		String domain = "";
		
		// Follows the same pattern as getCacheBaseUrl and returns an empty string when there is no
		// application context.
		if(RootViewController.getAppContext() != null){
			int urlResourceId;
			switch(environment) {
				case LOCAL:      urlResourceId = StringIds.SQMK_API_URL_BASE_LOCAL;   break;
				case DEV:        urlResourceId = StringIds.SQMK_API_URL_BASE_DEV;     break;
				case CLOSE:      urlResourceId = StringIds.SQMK_API_URL_BASE_CLOSE;   break;
				case PUBLISH:    urlResourceId = StringIds.SQMK_API_URL_BASE_PUBLISH; break;
				default: throw new RuntimeException("domainurlerror.");
			}
			domain = RootViewController.getAppContext().getResources().getString(urlResourceId);
		}
		return domain;
	}
}
