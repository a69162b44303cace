/*
 * Callback a screen runs when it closes; CharacterChangeView calls it in release.
 */
package com.valvirio.colosseum;

public interface CloseListener
{
	public abstract void onClose();
}
