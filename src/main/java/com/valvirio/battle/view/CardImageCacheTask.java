/*
 * Runnable that walks the shared card list while holding its monitor, logs each card id and calls
 * getImage and getThumbnail on each Card, discarding the results so that the images are produced
 * ahead of use. Other code that synchronizes on the same list waits until the walk ends.
 */
package com.valvirio.battle.view;

import com.valvirio.card.ui.Card;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.bellatix.view.GlUtils;

class CardImageCacheTask implements Runnable {
    private final ArrayList cards;

    CardImageCacheTask(ArrayList cards) {
        super();
        this.cards = cards;
    }

    @Override
    public void run() {
        synchronized(this.cards) {
            Iterator iter = this.cards.iterator();
            while(iter.hasNext()) {
                Card card = (Card)iter.next();
                GlUtils.logInfo(this.getClass().getSimpleName(), "cache card image. " + card.cardId);
                card.getImage();
                card.getThumbnail();
            }
        }
    }
}
