/*
 * Listener for press and release. onUp is invoked through NotifyOwnerRunnable on the controller's
 * handler.
 */
package jp.co.bellatix.hunt;

public interface EventCallback {

	public void onDown();

	public void onUp();
}
