/*
 * Checked exception that keeps the request whose execute failed.
 */
package app.request;

public class RequestException extends Exception {
	private BaseRequest request;
	
	public RequestException(BaseRequest request) {
		this.request = request;
	}
}
