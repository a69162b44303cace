/*
 * Per-scene data for CardSceneManager: the card assigned in that scene plus two counters, two
 * flags, a count and an active flag, all cleared by reset. Only the card has accessors here, and
 * release does nothing.
 */
package com.valvirio.card.ui;

import jp.co.bellatix.gl.Updatable;

class CardSceneState
    implements Updatable
{

    final CardSceneManager owner;
    private int counts[];
    private boolean flags[];
    private int count;
    private boolean active;
    private Card card;

    public CardSceneState(CardSceneManager cardScnManager)
    {
        owner = cardScnManager;
        counts = new int[2];
        flags = new boolean[2];
        count = 0;
        active = false;
        card = null;
    }

    public void reset()
    {
        counts[0] = 0;
        counts[1] = 0;
        flags[0] = false;
        flags[1] = false;
        count = 0;
        active = false;
        card = null;
    }

    public void setCard(Card card)
    {
        this.card = card;
    }

    public Card getCard()
    {
        return card;
    }

    @Override
    public void release()
    {
    }
}
