/*
 * Session request. doRequest builds an https URL from the session path and five config values,
 * then sends it with no body. When the reply is parsed, parseSuccess stores the server message and
 * calls back into the SessionController that created this request.
 */
package app.session.request;

import app.api.strings.EncodedStrings;
import app.api.strings.UrlBuilder;
import app.expansion.verify.SessionController;
import app.request.BaseRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The session request: asks the license server whether this app may start, and hands the answer
 * to the SessionController.
 */
public class ApiRequest extends BaseRequest {
	private SessionController controller;
	private String message;

	public ApiRequest(SessionController controller) {
		this.controller = controller;
	}

	/**
	 * The server's message, or the connection error when no answer was read.
	 */
	public String getMessage() {
		// Prefers the parsed server message; if none was stored, it falls back to the base
		// request's response message.
		return message != null ? message : getResponseMessage();
	}

	@Override
	protected boolean parseSuccess(JSONObject jsonObject) {
		// The message is stored before the controller is notified, so getMessage already returns
		// it inside the callback.
		message = getStringField(jsonObject, EncodedStrings.messageKey);
		controller.onResponse(this);
		// Returns true only for a non-null JSON object, but the controller is told in both cases.
		return jsonObject != null;
	}

	@Override
	protected void doRequest() {
		// Every value comes from getConfig(), which BaseRequest.init must have prepared first.
		HashMap params = new HashMap();
		params.put(EncodedStrings.apiKeyParam, getConfig().getLicenseKey());
		params.put(EncodedStrings.serverKeyParam, getConfig().getServerKey());
		params.put(EncodedStrings.sessionCodeParam, getConfig().getSessionCode());
		params.put(EncodedStrings.uniqueIdParam, getConfig().getUniqueId());
		params.put(EncodedStrings.uuidParam, getConfig().getUuid());

		String url = UrlBuilder.buildUrl("https", this.buildParams(UrlBuilder.sessionPath), params);
		// Both null arguments pass nothing beyond the URL, so all parameters travel in the query.
		sendRequest(url, null, null);
	}
}
