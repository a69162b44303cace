/*
 * Receives ScrollLayout events for flings, offset changes, and the end of a scroll.
 */
package com.valvirio.config.dialog;

public interface ScrollListener {

	public void onFling(ScrollLayout scrollview, boolean flinging);

	public void onScrollFinished(ScrollLayout scrollview);

	public void onScrollStart(ScrollLayout scrollview);

	public void onScrollUpdate(ScrollLayout scrollview);
}
