/*
 * Callbacks answered by TradeSendView's inputDelegate. Send and request carry a subject and body,
 * their card variants also carry the raw ArrayList of selected item maps, and onCancel is the
 * fifth.
 */
package com.valvirio.commu.friend;

import android.view.View;

import java.util.ArrayList;

public interface TradeRequestCallbacks {
    public void onCancel();
    public void onSend(View window, String subject, String body);
    public void onSendWithCards(View window, String subject, String body, ArrayList items);
    public void onRequest(View window, String subject, String body);
    public void onRequestWithCards(View window, String subject, String body, ArrayList items);
}
