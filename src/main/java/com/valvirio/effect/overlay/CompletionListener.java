/*
 * Callback that receives a message string when an overlay effect finishes.
 */
package com.valvirio.effect.overlay;

public interface CompletionListener
{

    public abstract void onComplete(String s);
}
