/*
 * Callbacks SelectListView uses for row labels and for open, close and selection events.
 */
package com.valvirio.config.dialog;

public interface SelectViewDelegate {
	String getLabel(SelectListView selectView, int index);
	void onOpened(SelectListView selectView);
	void onClosed(SelectListView selectView);
	void onSelected(SelectListView selectView, int index);
}
