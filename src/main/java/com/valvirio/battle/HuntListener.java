/*
 * Two callbacks, each receiving the GameConnection: one for cancel, one for selection.
 */
package com.valvirio.battle;

public interface HuntListener
{

    void onCancelled( GameConnection ac );

    void onSelected( GameConnection ac );
}
