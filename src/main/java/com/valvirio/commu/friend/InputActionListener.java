/*
 * Handles the four send actions of a friend's detail view: mail, gift with items, message, and
 * trade with items. Each action logs its inputs and runs only the message through
 * TextFilter.isFilteredWord. A hit shows the rejected-text alert instead of sending. Accepted
 * actions go out through the panel's request connection, each followed by retryOrSave. The item
 * variants keep copies of the attached item maps in panel.materials. On rejection they hand each
 * attached material or card to Material.addMaterial or Card.add.
 */
package com.valvirio.commu.friend;

import android.view.View;

import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.TextFilter;
import com.valvirio.battle.Material;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class InputActionListener implements TradeRequestCallbacks {
    final FriendDetailView panel;

    InputActionListener(FriendDetailView view) {
        this.panel = view;
    }

    @Override
    public void onCancel() {
        // Cancelling sends nothing; it only lays out the detail label's text again.
        this.panel.detailLabel.layoutText();
    }

    @Override
    public void onSend(View parent, String text, final String message) {
        jp.co.bellatix.view.GlUtils.logInfo("DEBUG", String.format("s:%s", text));
        jp.co.bellatix.view.GlUtils.logInfo("DEBUG", String.format("m:%s", message));
        // The request is sent only when isFilteredWord returns false; a true result shows the
        // rejected-text alert and nothing is sent.
        if (TextFilter.isFilteredWord(message)) {
            ModalView infoAlert = ModalView.showOk(LocalizedStrings.get("input_ngtext"));
            this.panel.addView(infoAlert);
        } else {
            this.panel.request.requestSendMail(this.panel.friendId, text, message);
            this.panel.request.retryOrSave();
        }
    }

    @Override
    public void onSendWithCards(View parent, String text, final String message, final ArrayList appendItems) {
        jp.co.bellatix.view.GlUtils.logInfo("DEBUG", String.format("s:%s", text));
        jp.co.bellatix.view.GlUtils.logInfo("DEBUG", String.format("m:%s", message));
        jp.co.bellatix.view.GlUtils.logInfo("DEBUG", String.format("a:%s", appendItems));
        // Only message is checked by the filter; text is never filtered.
        if (TextFilter.isFilteredWord(message)) {
            // Each rejected entry is checked for a material key first, then for a card key. An
            // entry holding both goes only through Material.addMaterial, and one holding neither
            // is skipped.
            Iterator items = appendItems.iterator();
            while (items.hasNext()) {
                HashMap cardParams = (HashMap) items.next();
                if (cardParams.get("material") != null) {
                    Material.addMaterial((Material) cardParams.get("material"));
                } else if (cardParams.get("card") != null) {
                    Card.add((Card) cardParams.get("card"));
                }
            }
            ModalView infoAlert = ModalView.showOk(LocalizedStrings.get("input_ngtext"));
            this.panel.addView(infoAlert);
            return;
        }
        // materials is replaced by a new list holding a shallow copy of each item map, while
        // requestSendGift gets the original appendItems list.
        this.panel.materials = null;
        this.panel.materials = new ArrayList();
        Iterator items = appendItems.iterator();
        while (items.hasNext()) {
            HashMap cardParams = new HashMap((HashMap) items.next());
            this.panel.materials.add(cardParams);
        }
        jp.co.bellatix.view.GlUtils.logWarn("appendItems_2 = " + String.valueOf(this.panel.materials));
        this.panel.request.requestSendGift(this.panel.friendId, text, message, appendItems);
        this.panel.request.retryOrSave();
    }

    @Override
    public void onRequest(View parent, String text, final String message) {
        jp.co.bellatix.view.GlUtils.logInfo("DEBUG", String.format("s:%s", text));
        jp.co.bellatix.view.GlUtils.logInfo("DEBUG", String.format("m:%s", message));
        if (TextFilter.isFilteredWord(message)) {
            ModalView infoAlert = ModalView.showOk(LocalizedStrings.get("input_ngtext"));
            this.panel.addView(infoAlert);
        } else {
            this.panel.request.requestSendMessage(this.panel.friendId, text, message);
            this.panel.request.retryOrSave();
        }
    }

    @Override
    public void onRequestWithCards(View parent, String text, final String message, final ArrayList appendItems) {
        jp.co.bellatix.view.GlUtils.logInfo("DEBUG", String.format("s:%s", text));
        jp.co.bellatix.view.GlUtils.logInfo("DEBUG", String.format("m:%s", message));
        jp.co.bellatix.view.GlUtils.logInfo("DEBUG", String.format("a:%s", appendItems));
        if (TextFilter.isFilteredWord(message)) {
            Iterator items = appendItems.iterator();
            while (items.hasNext()) {
                HashMap cardParams = (HashMap) items.next();
                if (cardParams.get("material") != null) {
                    Material.addMaterial((Material) cardParams.get("material"));
                } else if (cardParams.get("card") != null) {
                    Card.add((Card) cardParams.get("card"));
                }
            }
            ModalView infoAlert = ModalView.showOk(LocalizedStrings.get("input_ngtext"));
            this.panel.addView(infoAlert);
            return;
        }
        // Unlike the gift path, the old list is emptied before it is dropped.
        if (this.panel.materials != null) {
            this.panel.materials.clear();
            this.panel.materials = null;
        }
        this.panel.materials = new ArrayList();
        Iterator items = appendItems.iterator();
        while (items.hasNext()) {
            // Each map is copied, so later changes to the caller's maps do not reach materials,
            // but the values inside are shared.
            HashMap cardParams = new HashMap((HashMap) items.next());
            this.panel.materials.add(cardParams);
        }
        this.panel.request.requestSendTrade(this.panel.friendId, text, message, appendItems);
        this.panel.request.retryOrSave();
    }
}
