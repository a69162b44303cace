/*
 * Pairs a response body stream with the HttpClient that produced it, so RequestThread can shut
 * that client down once the callback has read the stream.
 */
package app.util.http;

import java.io.InputStream;

import org.apache.http.impl.client.DefaultHttpClient;

class HttpResult {

 private DefaultHttpClient   client;
 private InputStream         stream;

 public HttpResult(DefaultHttpClient client, InputStream stream) {

  this.client = client;
  this.stream = stream;

 }

 //--

 public DefaultHttpClient getClient() {
  return client;
 }

 public InputStream getStream() {
  return stream;
 }

}
