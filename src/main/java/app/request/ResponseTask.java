/*
 * Runs on the main thread after onResponse. It loads the JSON into request state and forces
 * failure when an HTTP error was recorded. parseSuccess then picks handleResult or onFailure.
 */
package app.request;

import org.json.JSONObject;

class ResponseTask implements Runnable {
	public JSONObject result;
	final BaseRequest request;

	ResponseTask(BaseRequest request) {
		this.request = request;
	}
	
	@Override
	public void run() {
		if (result != null) {
		}
		
		request.parseResponse(result);
		if (request.responseInfo != null) {
			request.success = false;
		}
		
		if (request.parseSuccess(result)) {
			request.handleResult(result);
		} else {
			request.onFailure(result);
		}		
	}
}
