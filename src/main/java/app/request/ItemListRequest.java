/*
 * Fetches a list of items for an API key and tells a listener when done. doRequest fills query
 * values from the shared config and sends them through BaseRequest. parseSuccess later reads the
 * status, message and error fields, builds a ResultItem for each array entry, then calls the
 * listener. Passing true for delayed starts the request from the constructor.
 */
package app.request;

import app.api.strings.EncodedStrings;
import app.api.strings.Messages;
import app.api.strings.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListRequest extends BaseRequest {
	private String statusMessage;
	private String errorTitle;
	private String errorUrl;
	private String errorDetail;
	private int statusCode;
	private String apiKey;
	private RequestListener listener;
	private List items;

	/**
	 * Status codes for comparison with statusCode; CODE_NONE matches the -1 that getIntField
	 * returns for a missing field.
	 */
	public static int CODE_OK = 0;
	public static int CODE_NONE = -1;
	public static int CODE_INVALID_KEY = 2503;
	public static int CODE_INVALID_ID = 2504;
	public static int CODE_EXPIRED = 2505;
	public static int CODE_LIMIT = 2506;
	public static int CODE_NOT_FOUND = 2507;
	public static int CODE_SERVER_ERROR = 2508;
	public static int CODE_RETRY = 2509;
	public static int CODE_TIMEOUT = 9000;

	public ItemListRequest(String apiKey, RequestListener listener, boolean delayed) {
		this.apiKey = apiKey;
		this.listener = listener;
		
		items = new ArrayList();
		
		// Runs after the fields are set, so doRequest sees the key and an empty list; a failure
		// escapes the constructor as a RequestException.
		if (delayed) {
			this.execute();
		}
	}
	
	private void notifyListener(Exception e) {
		if (this.listener != null) {
			this.listener.onComplete(this, e);
		}
	}

	@Override
	protected boolean parseSuccess(JSONObject jsonObject) {
		// Clearing first keeps a new response from mixing with earlier results.
		items.clear();
		boolean success = false;
		
		if (jsonObject == null) {
			statusMessage = Messages.getConnectionError();
			statusCode = CODE_NONE;
			errorTitle = null;
			errorUrl = null;
			errorDetail = null;
			// A null object means no usable JSON; the listener gets the HTTP error stored by
			// onResponse, which may itself be null.
			notifyListener(this.getResponseInfo());
		} else {
			statusMessage = getStringField(jsonObject, EncodedStrings.messageKey);
			errorTitle = getStringField(jsonObject, EncodedStrings.titleKey);
			errorUrl = getStringField(jsonObject, EncodedStrings.urlKey);
			errorDetail = getStringField(jsonObject, EncodedStrings.detailKey);
			statusCode = getIntField(jsonObject, EncodedStrings.statusKey);
			
			// A missing status counts as success
			if (statusCode == CODE_NONE) {
				statusCode = CODE_OK;
			}
			
			try {
				// getJSONArray throws when the key is missing or is not an array, leaving the list
				// empty.
				JSONArray jsonArray = jsonObject.getJSONArray(EncodedStrings.itemsKey);
				
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							// An entry that cannot become a ResultItem is skipped, so the list can
							// be shorter than the array.
							items.add(new ResultItem(this, jsonArray.getJSONObject(i)));
						} catch (Exception e) {							
						}
					}
				}
			} catch (JSONException e) {				
			}
			
			// Any parseable object counts as success here, even with an error status, so callers
			// read getStatusCode.
			notifyListener(null);
			success = true;
		}		
		
		return success;
	}

	@Override
	protected void doRequest() {
		items.clear();
		
        HashMap params = new HashMap();
        params.put(EncodedStrings.apiKeyParam, apiKey);
        params.put(EncodedStrings.serverKeyParam, getConfig().getServerKey());
        params.put(EncodedStrings.flagParam, "1");
        params.put(EncodedStrings.sessionCodeParam, getConfig().getSessionCode());
        params.put(EncodedStrings.uniqueIdParam, getConfig().getUniqueId());
        params.put(EncodedStrings.uuidParam, getConfig().getUuid());
        
        // Path parts are the item-list segment, user id and client id, with the map as query
        // values. With null maps, sendRequest adds only the token default.
        String url = UrlBuilder.buildUrl("https", this.buildParams(UrlBuilder.itemListPath), params);
		sendRequest(url, null, null);
	}

	public List getItems() {
		return this.items;
	}

	public String getApiKey() {
		return apiKey;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getErrorUrl() {
		return errorUrl;
	}

	public String getErrorDetail() {
		return errorDetail;
	}

}
