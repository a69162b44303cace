/*
 * Receives the url together with either the response body stream or the wrapped failure.
 */
package app.util.http;

import java.io.InputStream;

public interface ResponseCallback {
 public abstract void onResponse(String url, InputStream response, HttpException failError);
}
