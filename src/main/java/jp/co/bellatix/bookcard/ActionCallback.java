/*
 * Single-method callback that runs an action with no arguments and no result.
 */
package jp.co.bellatix.bookcard;

public interface ActionCallback {
	void execute();
}
