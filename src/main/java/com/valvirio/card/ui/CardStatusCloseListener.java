/*
 * Declares a single callback, onClose, which CardStatusBackListener calls after removing the
 * status page.
 */
package com.valvirio.card.ui;

import java.util.EventListener;

public interface CardStatusCloseListener extends EventListener {
	void onClose();
}
