/*
 * Callback that receives a single boolean toggle state.
 */
package com.valvirio.battle.view;

public interface FlagCallback {
	void onToggle(boolean toggleState);
}
