/*
 * Holds the bitmaps and rects for one card's small status tile on the player or enemy side and
 * draws it onto a Canvas. createThumbnails builds one tile per card in list order through
 * configure. configure places tile n below the side's frame rect by n quarters of the frame's
 * width and shifts the portrait, element and defeat rects read from the layout by the tile's
 * origin. hide turns on the defeat overlay, and release recycles the bitmaps.
 */
package com.valvirio.battle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;

public class CardThumbnail {

    /**
     * Receives the side value passed to configure (0 for the player), not the card's position in
     * the list.
     */
    public int index;
    private Bitmap defeatBitmap;
    private Rect defeatRect;
    private Bitmap elementBitmap;
    private Rect elementRect;
    private Bitmap portraitBitmap;
    private Rect imageRect;
    private Bitmap frameBitmap;
    private Rect frameRect;
    /**
     * Defeat flag: configure sets it false and hide sets it true.
     */
    private boolean hidden;

    public CardThumbnail() {
        super();
    }

    /**
     * Returns one CardThumbnail per entry of cards, in the same order. Side 0 uses the player
     * layout keys and any other value the enemy keys; an empty list gives an empty result.
     */
    public static ArrayList createThumbnails(Context context, int side, ArrayList cards, 
            TutorialLayout layout) {
        ArrayList effects = new ArrayList();
        int count = cards.size();
        for(int index = 0; index < count; index++) {
            CardThumbnail thumbnail = new CardThumbnail();
            thumbnail.configure(side, index, cards, layout);
            effects.add(thumbnail);
        }

        return effects;
    }

    /**
     * rear 0 selects the player keys and any other value the enemy keys. If the layout has no
     * frame rect for that side, nothing is set and the same object is returned unconfigured.
     */
    public CardThumbnail configure(int rear, int index, ArrayList cards, TutorialLayout layout) {
        Rect section = null;
        if(rear == 0) {
            section = layout.getBounds("player_tumbnail_frame_rect");
        }
        else {
            section = layout.getBounds("enemy_tumbnail_frame_rect");
        }

        if(section != null) {
            int effectw = section.left;
            int effecth = section.top;
            int effectLeft = effectw;
            // Tiles step down by a quarter of the frame width. With frame left 10, top 100, width
            // 120 and height 150, tile 2 gets top 100 + 2 * 30 = 160 and rect (10, 160, 130, 310).
            int effectTop = effecth + (index * (section.width() / 4));
            int effectRight = section.width() + effectw;
            Rect effectRect = new Rect(effectLeft, effectTop, effectRight, effectTop + section.height());
            this.hidden = false;
            this.index = rear;
            if(rear == 0) {
                this.frameRect = effectRect;
                this.frameBitmap = layout.loadImage("player_tumbnail_frame_rect", this.frameRect);
                this.elementRect = layout.getBounds("player_tumbnail_element");
                this.imageRect = layout.getBounds("player_tumbnail_image");
                // A null card leaves the portrait and element bitmaps null.
                Card card = (Card)cards.get(index);
                if(card != null) {
                    this.portraitBitmap = card.getThumbnail();
                    this.elementBitmap = card.getElementImage(this.elementRect);
                }

                this.defeatRect = layout.getBounds("player_tumbnail_defeat");
                this.defeatBitmap = layout.loadImage("player_tumbnail_defeat", this.defeatRect);
            }
            else {
                this.frameRect = effectRect;
                this.frameBitmap = layout.loadImage("enemy_tumbnail_frame_rect", this.frameRect);
                this.elementRect = layout.getBounds("enemy_tumbnail_element");
                this.imageRect = layout.getBounds("enemy_tumbnail_image");
                Card card = (Card)cards.get(index);
                if(card != null) {
                    this.portraitBitmap = card.getThumbnail();
                    this.elementBitmap = card.getElementImage(this.elementRect);
                }

                this.defeatRect = layout.getBounds("enemy_tumbnail_defeat");
                this.defeatBitmap = layout.loadImage("enemy_tumbnail_defeat", this.defeatRect);
            }

            // The image, element and defeat rects are treated as offsets inside the tile and moved
            // by the tile's left and top. In the example above, an image rect (5, 5, 45, 45)
            // becomes (15, 165, 55, 205).
            if(this.imageRect != null) {
                this.imageRect.left = this.imageRect.left + effectw;
                this.imageRect.top += effectTop;
                this.imageRect.right += effectw;
                this.imageRect.bottom += effectTop;
            }

            if(this.elementRect != null) {
                this.elementRect.left += effectw;
                this.elementRect.top += effectTop;
                this.elementRect.right += effectw;
                this.elementRect.bottom += effectTop;
            }

            if(this.defeatRect != null) {
                this.defeatRect.left = this.defeatRect.left + effectw;
                this.defeatRect.top += effectTop;
                this.defeatRect.right = this.defeatRect.right + effectw;
                this.defeatRect.bottom += effectTop;
            }
        }

        return this;
    }

    /**
     * Recycles each bitmap that is still live, including the portrait taken from the Card, then
     * nulls all four, so a second call finds nothing to recycle.
     */
    public void release() {
        if(this.frameBitmap != null && !this.frameBitmap.isRecycled()) {
            this.frameBitmap.recycle();
        }

        if(this.defeatBitmap != null && !this.defeatBitmap.isRecycled()) {
            this.defeatBitmap.recycle();
        }

        if(this.portraitBitmap != null && !this.portraitBitmap.isRecycled()) {
            this.portraitBitmap.recycle();
        }

        if(this.elementBitmap != null && !this.elementBitmap.isRecycled()) {
            this.elementBitmap.recycle();
        }

        this.frameBitmap = null;
        this.defeatBitmap = null;
        this.portraitBitmap = null;
        this.elementBitmap = null;
    }

    /**
     * Draws the frame, the portrait scaled into imageRect and the element badge; the defeat
     * overlay is drawn only once hide() has marked the card defeated.
     */
    public void draw(Canvas c) {
        c.drawBitmap(this.frameBitmap, ((float)this.frameRect.left), ((float)this.frameRect.top), null);
        c.drawBitmap(this.portraitBitmap, null, this.imageRect, null);
        c.drawBitmap(this.elementBitmap, ((float)this.elementRect.left), ((float)this.elementRect.top), null);
        if(this.hidden) {
            c.drawBitmap(this.defeatBitmap, ((float)this.defeatRect.left), ((float)this.defeatRect.top), null);
        }
    }

    /**
     * Marks the card defeated; after this call, draw adds the defeat overlay.
     */
    public void hide() {
        this.hidden = true;
    }
}
