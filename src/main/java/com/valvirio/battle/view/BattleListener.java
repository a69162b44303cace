/*
 * Callbacks from the renderer: surface ready, touch state changed, and skip pressed.
 */
package com.valvirio.battle.view;

import java.util.EventListener;

public interface BattleListener extends EventListener
{
	void onReady();

	void onTouchChanged(boolean isOptedOut);

	void onSkip();
}
