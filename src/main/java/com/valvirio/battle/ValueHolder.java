/*
 * Holds one int; setValue returns the holder so calls can chain.
 */
package com.valvirio.battle;

public class ValueHolder
{

    public ValueHolder()
    {
        value = 0;
    }

    public ValueHolder setValue(int i)
    {
        value = i;
        return this;
    }

    int value;
}
