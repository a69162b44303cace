/*
 * Callback for a finished item-list request, given an error or null.
 */
package app.request;

public interface RequestListener {
	void onComplete(ItemListRequest request, Exception error);
}
