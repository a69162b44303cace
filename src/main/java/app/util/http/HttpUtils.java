/*
 * Runs HTTP GET requests on background threads over TLS sockets checked by the platform trust
 * store. Set-Cookie headers from a response can optionally be copied into the WebView
 * CookieManager. request and requestWithCookies hand url, headers, params and callback to a new
 * RequestThread, which calls executeGet and reports the body stream or the failure through
 * ResponseCallback. The user agent from setUserAgent is static and applies to every later request
 * from any thread. getCookieManager does the CookieSyncManager setup that clearCookies and the
 * cookie step of executeGet rely on.
 */
package app.util.http;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.security.KeyStore;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

import app.util.DebugLog;

public class HttpUtils {

 private static String     userAgent = null;

 private static char reservedChar1 = '\0';
 private static char reservedChar2 = '\0';
 private static char reservedChar3 = '\0';

 //--

 public static final CookieManager getCookieManager(Context context) {

  // CookieSyncManager.getInstance throws until createInstance has run, so the first call creates
  // it from the application context and then syncs.
  try {
   CookieSyncManager.getInstance().sync();
  }

  catch(Exception e) {

   CookieSyncManager.createInstance(context.getApplicationContext());
   CookieSyncManager.getInstance().sync();

  }

  CookieManager.getInstance().acceptCookie();
  CookieManager.getInstance().removeExpiredCookie();

  return CookieManager.getInstance();
 }

 public static void setUserAgent(String value) {
  userAgent = value;
 }

 public static final void request(String url, Map headers, Map params, ResponseCallback listener) {
  startRequest(url, headers, params, listener, false, null);
 }

 public static final void requestWithCookies(String url, Map headers, Map params, ResponseCallback listener, Context context) {
  startRequest(url, headers, params, listener, true, context);
 }

 /**
  * Each call starts its own thread, so the callback runs on that worker thread and not on the
  * caller's; context is used only when cookies is true.
  */
 public static final void startRequest(String url, Map headers, Map params, ResponseCallback listener, boolean cookies, Context context) {

  RequestThread worker = new RequestThread(cookies, context);

  worker.url = url;

  worker.headers = headers;
  worker.params = params;

  worker.callback = listener;

  worker.start();
 }

 static final HttpResult executeGet(String url, Map headers, Map params, boolean indexCookies, Context cookieContext) throws Exception {

  KeyStore ksTrust; TlsSocketFactory sf; DefaultHttpClient http; HttpParams httpParams; BasicHttpContext ctx; Scheme sch;

  // Setup trust stores

  ksTrust = KeyStore.getInstance(KeyStore.getDefaultType());

  // Loading with a null stream makes an empty key store, which the SSLSocketFactory superclass
  // requires; server certificates are checked by TlsSocketFactory's own context instead.
  ksTrust.load(null, null);
  sf = new TlsSocketFactory(ksTrust);

  // TlsSocketFactory applies this verifier to each layered TLS socket it creates.
  sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

  //--

  sch = new Scheme("https", sf, 443);

  // Construct http objects

  http = new DefaultHttpClient();

  // Registering the scheme sets https handling on port 443 for this client only.
  http.getConnectionManager().getSchemeRegistry().register(sch);

  //--

  httpParams = http.getParams();

  // The connect timeout and the read timeout are both 30 seconds.
  HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
  HttpConnectionParams.setSoTimeout(httpParams, 30000);

  //--

  httpParams.setParameter("http.protocol.cookie-policy", "compatibility");

  // Each params entry becomes an HttpClient parameter by name; keys must be Strings, or the cast
  // fails during iteration.
  if(params != null)
  for(Map.Entry<String, Object> entry : ((Set<Map.Entry<String, Object>>) params.entrySet())) {
   httpParams.setParameter(entry.getKey(), entry.getValue());
  }

  ctx = new BasicHttpContext();

  ctx.setAttribute("http.protocol.version", HttpVersion.HTTP_1_1);
  ctx.setAttribute("http.protocol.expect-continue", false);
  ctx.setAttribute("http.protocol.content-charset", "UTF-8");

  // GET

  HttpGet get = new HttpGet(url);

  // Locale.toString gives forms such as "en_US", sent unchanged.
  get.addHeader("Accept-Language", Locale.getDefault().toString());

  if(userAgent != null) {
   get.addHeader("User-Agent", userAgent);
  }

  //--

  if(headers != null)
  for(Map.Entry<String, List<String>> entry : ((Set<Map.Entry<String, List<String>>>) headers.entrySet())) {

   // Each name maps to a list of values, and each value is added as its own header line, so a name
   // with two values sends two headers.
   List<String> headerList = entry.getValue();

   for(int i = 0; i < headerList.size(); ++i) {
    get.addHeader(entry.getKey(), headerList.get(i));
   }

  }

  //--

  HttpResponse response = http.execute(get, ctx);

  //--

  if(indexCookies) {

   // With cookie indexing on, every response header is logged through DebugLog, with Set-Cookie
   // values replaced by (hidden).
   Header[] l = response.getAllHeaders();

   DebugLog.debug("NetUtils.getInnerHttp HEADER LIST BEGIN ===============================");

   for(int i = 0; i != l.length; ++i) {
    // cookie values are session secrets and stay out of the log
    String value = "SET-COOKIE".equalsIgnoreCase(l[i].getName()) ? "(hidden)" : l[i].getValue();
    DebugLog.debug("NetUtils.getInnerHttp " + l[i].getName() + " = " + value);
   }

   DebugLog.debug("NetUtils.getInnerHttp HEADER LIST END ===============================");

   // Each Set-Cookie value is stored for the request url in the WebView cookie store; expired
   // cookies are then pruned and the store is synced.
   Header[] cookies = response.getHeaders("SET-COOKIE");
   CookieManager cookieManager = getCookieManager(cookieContext);

   for(int i = 0; i != cookies.length; ++i) {
    cookieManager.setCookie(url, cookies[i].getValue());
   }

   cookieManager.removeExpiredCookie();
   CookieSyncManager.getInstance().sync();
  }

  // The client is returned along with the stream because shutting down its connection manager
  // would close the connection the body is read from; the caller must shut it down after reading.
  return new HttpResult(http, response.getEntity().getContent());

 }

 public static final void clearCookies(Context context) {

  // Removes every cookie from the WebView store, then syncs so the removal is persisted.
  CookieManager mgr = getCookieManager(context);

  mgr.removeAllCookie();

  //--

  CookieSyncManager.getInstance().sync();
 }

}
