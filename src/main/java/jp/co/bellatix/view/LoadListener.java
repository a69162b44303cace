/*
 * Reports how a resource index load ended.
 */
package jp.co.bellatix.view;

/**
 * End of a ResourceLoader.load: onPause when the resources are ready, onStop when the load could
 * not be done.
 */
public interface LoadListener {
	void onStop();

	void onPause();
}
