/*
 * Clears the invite panel's detailOpen flag when a card status view closes, so another prize card
 * can open.
 */
package com.valvirio.commu.friend;

import com.valvirio.card.ui.CardStatusCloseListener;

class CardCloseHandler implements CardStatusCloseListener {
    final InvitePanel host;

    CardCloseHandler(InvitePanel panel) {
        this.host = panel;
    }

    @Override
    public void onClose() {
        this.host.detailOpen = false;
    }
}
