/*
 * Callback a MessageFeedView invokes once its text feed has ended.
 */
package com.valvirio.config.dialog;

public interface MessageFeedDelegate 
{
    void onMessageFeedUpdate(MessageFeedView feed);
}
