/*
 * Holds card layers for a hunt shot. addLayer creates a card, loads its image, adds it to layers
 * and registers it only when layers is empty, so calls through addLayer never add a second card.
 * dirty is true only immediately after such an addition, and every call resets it first.
 */
package jp.co.bellatix.hunt;

import com.valvirio.card.ui.Card;

import java.util.ArrayList;

final class TileSet {
    public boolean dirty;
    public ArrayList layers;
    public int colCount;
    public ArrayList pending;
    public int rowCount;
    public ArrayList cache;

    public TileSet() {
        super();
        this.dirty = false;
        this.layers = new ArrayList();
        this.pending = new ArrayList();
        this.cache = new ArrayList();
    }

    public void addLayer(int cardId) {
        this.dirty = false;
        if(this.layers.size() <= 0) {
            Card card = Card.create(cardId, 1);
            card.getImage();
            this.layers.add(card);
            Card.register(card, false);
            this.dirty = true;
        }
    }
}
