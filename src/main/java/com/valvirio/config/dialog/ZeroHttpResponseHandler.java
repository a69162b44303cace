/*
 * Receives the result message from the HTTP task, keeps its HashMap payload, and then lets
 * PostResponseHandler handle the message. On success the map, or its content bytes, goes to the
 * request's listener; on failure the raw response string goes there. A request whose listener is
 * cleared by release gets no callback.
 */
package com.valvirio.config.dialog;

import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.AppConstants;
import jp.co.bellatix.view.GlUtils;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
class ZeroHttpResponseHandler extends PostResponseHandler {
	final ZeroHttpRequest request;
	HashMap responseData = null;
	
	static
	{
	      AppConstants.init();
	}

    ZeroHttpResponseHandler(ZeroHttpRequest request)
    {
        super();
        this.request = request;
    }

   @Override
   public void onSuccess(String response)
  {
      GlUtils.logInfo("ZeroHttp", "通信成功 response = " + response);
      if (this.request.listener != null)
      {
        // A response map with a "GET" key passes only its "content" bytes to onBytesResponse; any
        // other map goes to onMapResponse whole.
        if (this.responseData.containsKey("GET"))
        {
          this.request.listener.onBytesResponse(this.request, (byte[])this.responseData.get("content"));
          return;
        }
        this.request.listener.onMapResponse(this.request, this.responseData);
      }
    }

    @Override
    public void onFailure(String response)
    {
        GlUtils.logInfo("ZeroHttp", "エラーが発生しました。 response = " + response);
        if (this.request.listener != null)
        {
          // Failures reach the listener as the raw response string, not as a map.
          this.request.listener.onStringResponse(this.request, response);
        }
    }

	@Override
	public void handleMessage(Message msg)
	{
        if (msg != null)
        {
          // The map is stored before the superclass handles the message, because onSuccess reads
          // it. A null message leaves the previous map in place.
          this.responseData = ((HashMap)msg.obj);
        }
        super.handleMessage(msg);
	}
}
