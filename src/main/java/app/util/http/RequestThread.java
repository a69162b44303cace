/*
 * Worker thread that performs one GET through HttpUtils.executeGet and delivers the outcome to its
 * callback exactly once. It then shuts down the client's connection manager.
 */
package app.util.http;

import android.content.Context;

import java.util.Map;

import app.main.MainApplication;

final class RequestThread extends Thread {

 private final boolean withCookies;
 private final Context context;

 /**
  * url, headers, params and callback must all be set before start, as startRequest does.
  */
 public String   url;

 public Map      headers;
 public Map      params;

 public ResponseCallback   callback;

 RequestThread(boolean cookies, Context context) {
  withCookies = cookies;
  this.context = context;
 }

 @Override
 public void run() {

  HttpResult result = null;
  HttpException failError = null;

  //--

  try {

   try {
    result = HttpUtils.executeGet(url, headers, params, withCookies, context);
   }

   catch(Exception e) {
    failError = new HttpException();
    failError.initCause(e);

    MainApplication.logError(this, e);
   }

   // On failure the stream is null and failError holds the cause; on success failError is null.
   if(result == null) callback.onResponse(url, null, failError);
   else callback.onResponse(url, result.getStream(), failError);

  }

  finally {

   // The stream is readable only inside onResponse, because the connections are shut down right
   // after it returns, even if it throws.
   if(result != null) try {
    result.getClient().getConnectionManager().shutdown();
   }

   catch(Exception e) {
    MainApplication.logError(this, e);
   }

  }

 }

}
