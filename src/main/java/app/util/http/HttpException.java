/*
 * Checked exception passed to ResponseCallback when a request fails, with the original error
 * attached as its cause.
 */
package app.util.http;

public class HttpException extends Exception {

 public HttpException() {
  super();
 }

}
