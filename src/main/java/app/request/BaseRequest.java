/*
 * Base for HTTP API requests that share static state set by init: the activity, its config, app
 * name, token, cookie and a version query parameter. execute resets per-request state and calls
 * the subclass doRequest, which builds a URL and calls sendRequest. sendRequest adds default and
 * extra parameters, appends the version tag and issues the call with this object as callback.
 * onResponse turns the body into JSON and posts a ResponseTask to the main-thread handler, where
 * parseResponse, parseSuccess and handleResult run. init must come first so the handler, config
 * and query parameter exist.
 */
package app.request;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import app.api.strings.EncodedStrings;
import app.api.strings.Messages;
import app.api.strings.UrlBuilder;
import app.expansion.verify.LicenseManager;
import app.main.MainApplication;
import app.util.Utils;
import app.util.http.HttpException;
import app.util.http.HttpUtils;
import app.util.http.ResponseCallback;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest
 implements ResponseCallback {

	private String responseMessage;
	private int responseCode;
	private String message;
	boolean success;
    HttpException responseInfo;
	/**
	 * Shared by every request; when set, addDefaultParams sends it under the token key.
	 */
	private static String token = null;
	private static String cookie = null;
	private static String versionTag = null;
	private static String queryParam = null;
	private static String appName = null;
	/**
	 * Set true once sendRequest has issued the call; onResponse and resetState clear it.
	 */
	private boolean requestPending;
	/**
	 * Built on the UI thread by HandlerSetup during init and stays null until that runnable runs;
	 * onResponse posts to it, so it must exist by then.
	 */
	static Handler mainHandler;
	static Activity activity;
	private static LicenseManager config;
	
	/**
	 * Returns a fresh map that holds only the token entry, or an empty map when no token is set.
	 */
	public static Map defaultParams() {
		HashMap map = new HashMap();
		addDefaultParams(map);
		
		return map;
	}
	
	public static void init(Activity activity, LicenseManager config, String appName) {
		BaseRequest.activity = activity;
		BaseRequest.config = config;
		BaseRequest.appName = appName;
		
		// The handler is created through a runnable on the UI thread; when init is already on that
		// thread, runOnUiThread runs it immediately.
		BaseRequest.activity.runOnUiThread(new HandlerSetup());
		// Build number bundled as a resource; falls back to 0 when it cannot be read
		long buildTime = 0L;
		try {
		 	InputStream inputStream = activity.getClass().getResourceAsStream("/net/sqexm/sqmk/android/lib/res/ct.inf");
	 		String encodedValue = Utils.readStream(inputStream, "ISO-8859-1");
			buildTime = Long.valueOf(encodedValue).longValue();
		} catch (Exception e) {
			MainApplication.logError(BaseRequest.activity, e);
		}
		
		// For example a build number of 42 gives versionTag "GP.1.1.1.42", and queryParam pairs
		// the version key with that tag.
		versionTag = String.format("%s.%d", new Object[] { "GP.1.1.1", Long.valueOf(buildTime) });
		queryParam = String.format("%s=%s", new Object[] { EncodedStrings.versionKey, versionTag });
	}
	
	public static void addDefaultParams(Map params) {
		if (token != null) {
			List list = new ArrayList();
			list.add(token);
			// The token is wrapped in a one-element list and replaces any existing entry under the
			// token key.
			params.put(UrlBuilder.tokenKey, list);
		}
	}
	
	protected static void setToken(String token) {
		BaseRequest.token = token;
	}

	/**
	 * Starts from the reset defaults, so a null object leaves code 9, a connection-error message
	 * and no success. Codes other than -1, 0, 6 and 9 keep that connection-error message. A
	 * missing or non-numeric code makes getInt throw, which sets code 9 with an invalid-response
	 * message.
	 */
	void parseResponse(JSONObject jsonObject) {				
		resetState();
		
		if (jsonObject != null) {
			try {
				responseCode = jsonObject.getInt(EncodedStrings.resultCodeKey);
				message = this.getStringField(jsonObject, EncodedStrings.messageKey);

				switch (getResponseCode()) {
				case -1:
					responseMessage = Messages.getConnectionError();
					break;
				case 0:
					success = true;
					responseMessage = "";
					break;
				case 6:
					// Code 6 shows the server's own message, and falls back to the maintenance
					// text when the field is absent or holds the text "null".
					responseMessage = message;
					if (responseMessage == null) {
						responseMessage = Messages.getMaintenanceMessage();
					}
					break;
				case 9:
					responseMessage = Messages.getApiError();
					break;
				default:
					break;
				}
			

			} catch (JSONException e) {
				responseMessage = Messages.getInvalidResponse();
				success = false;
				responseCode = 9;		
			}			
		}
	}
	
	public static Activity getActivity() {
		return activity;
	}
	
	public static LicenseManager getConfig() {
		return config;
	}
	
	public static String getToken() {
		return token;
	}
	
	public static String getCookie() {
		return cookie;
	}
	
	public static Handler getMainHandler() {
		return mainHandler;
	}
	
	/**
	 * Defaults assume failure: code 9 with a connection-error message until a parsed response says
	 * otherwise.
	 */
	private void resetState() {
		this.responseMessage = Messages.getConnectionError();
		this.success = false;
		this.responseCode = 9;
		this.requestPending = false;
	}
	
	/**
	 * Returns null when the object is null, the key is missing or the value is the text "null".
	 * Otherwise it turns each <br> tag, in any letter case, into a newline, undoing the
	 * newline-to-<br> step in onResponse.
	 */
	public String getStringField(JSONObject jsonObject, String encodedValue) {
		String result = null;
		
		try {
			if (jsonObject != null) {
				result = jsonObject.getString(encodedValue);
			}
			
			if (result != null) {
				result = result.equals("null") ? null : result.replaceAll("<[Bb][Rr]>", "\n");
			}			
		} catch (JSONException e) {}
		
		return result;
	}	
	
	/**
	 * Path parts in order: the given segment, then the config's user id and client id; init must
	 * already have set the config.
	 */
	protected List buildParams(String param) {
		List list = new ArrayList();
		list.add(param);
		list.add(getConfig().getUserId());
		list.add(getConfig().getClientId());
		return list;
	}

	@Override
	public void onResponse(String dwfileSavePath, InputStream inputStream, HttpException error) {
		this.requestPending = false;
		this.responseInfo = error;
		
		// The body is read as UTF-8 and URL-decoded. Carriage returns are dropped before newlines
		// become <br>, so "a\r\nb" turns into "a<br>b" with a single tag.
		String encodedValue = Utils.readStream(inputStream, "UTF-8");
		try {
			encodedValue = URLDecoder.decode(encodedValue, "UTF-8");
			encodedValue = encodedValue.replace("\r", "");
			encodedValue = encodedValue.replace("\n", "<br>");
		} catch (UnsupportedEncodingException e) {
			MainApplication.logError(this, e);
		}			
		
		JSONObject jsonObject = null;
		
		// Text that does not parse leaves jsonObject null, which parseResponse and parseSuccess
		// treat as a failed response.
		try {
			jsonObject = new JSONObject(encodedValue);
		} catch (JSONException e) {			
		}		
		
		// Result handling runs on the main thread
		ResponseTask responseTask = new ResponseTask(this);
		responseTask.result = jsonObject;
		mainHandler.post(responseTask);
	}
	
	protected void sendRequest(String url, Map requestParams, Map updateParams) {
		
		if (requestParams == null) {
			requestParams = new HashMap();
		}
		
		addDefaultParams(requestParams);
		addExtraParams(requestParams);

		String apiUrl = null;
		if (url.indexOf("?") >= 0) {
			apiUrl = String.format("%s&%s", new Object[] { url, queryParam });
		} else {
			apiUrl = String.format("%s?%s", new Object[] { url, queryParam });
		}

		if (updateParams != null) {
			for (Iterator iterator = updateParams.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String text = String.format("%s=%s", new Object[] { entry.getKey(), entry.getValue() });
				// Once the version parameter is appended the URL always contains '?', so every
				// update entry is joined with '&'.
				if (apiUrl.indexOf("?") != -1) {
					apiUrl = String.format("%s&%s", new Object[] { apiUrl, text });
				} else {
					apiUrl = String.format("%s?%s", new Object[] { apiUrl, text });
				}
			}
		}
		HttpUtils.requestWithCookies(apiUrl, requestParams, null, this, getContext());
		requestPending = true;
	}
	
	/**
	 * Marking success also clears the code and both messages; marking failure leaves them as they
	 * are.
	 */
	protected void setSuccess(boolean value) {
		this.success = value;
		
		if (this.success) {
			responseCode = 0;
			message = "";
			responseMessage = "";
		}
	}
	
	protected boolean handleResult(JSONObject result) {
		if (!success) {
			// A failed result passes the stored code and message to onError; the returned value is
			// the same success flag.
			onError(responseCode, responseMessage);
		} else {
			onFailure(result);
		}
		
		return success;
	}
	
	protected void setCookie(String value) {
		cookie = value;
	}

	/**
	 * Parses the string form of the field; a missing, null or non-numeric value gives -1, which
	 * ItemListRequest reads as no status.
	 */
	public int getIntField(JSONObject jsonObject, String encodedValue) {
		int result = -1;
		try {
			result = Integer.parseInt(getStringField(jsonObject, encodedValue));
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Any exception from doRequest is wrapped in a RequestException that carries this request and
	 * is rethrown; SneakyThrows lets this checked exception leave without a throws clause.
	 */
	@SneakyThrows
	public void execute() {
		resetState();
		
		try {
			doRequest();			
		} catch (Exception e) {
			MainApplication.logError(this, e);
			RequestException exception = new RequestException(this);
			exception.initCause(e);
			throw exception;
		}
	}
	
	protected String getAppName() {
		return appName;
	}

	public boolean isSuccess() {
		return success;
	}
	
	public HttpException getResponseInfo() {
		return responseInfo;
	}

	public Context getContext() {
		// The shared activity from init is the context used for the HTTP call.
		return getActivity();
	}
	
	public String getResponseMessage() {
		return responseMessage;
	}
	
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * These hooks do nothing by default; subclasses override the ones they need.
	 */
	protected void onFailure(JSONObject jsonObject) {			
	}
	
	protected void onError(int errorCode, String errorMessage) {			
	}
	
	protected void addExtraParams(Map requestParams) {
	}

	/**
	 * ResponseTask calls this on the main thread with the parsed JSON or null; its result decides
	 * between handleResult and onFailure.
	 */
	protected abstract boolean parseSuccess(JSONObject jsonObject);
	
	protected abstract void doRequest();
}
