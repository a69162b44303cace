/*
 * Receives key and text value pairs, one pair per call.
 */
package com.valvirio.battle;

public abstract interface KeyValueSink
{

    public abstract void onPair(String s, String s1);
}
