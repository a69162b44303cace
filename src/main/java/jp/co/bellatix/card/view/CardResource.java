/*
 * The renderer calls load() once for the frame rects and setCards() whenever its list changes.
 * Each card view calls requestImage() to join a queue, and update() drains that queue at one
 * upload per call. An image is uploaded only while its card is still in the current list.
 */
package jp.co.bellatix.card.view;

import android.graphics.Rect;

import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.TutorialLayout;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.bellatix.gl.Updatable;

/**
 * Shared data of the card strip: the slot rect of one card and the larger rect of the selected
 * card, read from the renderer's layout, and the queue of card images still to be uploaded. One
 * image is uploaded per frame, so a long list does not stall the GL thread.
 */
final class CardResource implements Updatable {
	final CardRenderer renderer;
	Rect frame;
	Rect selectedFrame;
	private ArrayList cards;
	/**
	 * Holds views in first-in, first-out order, each at most once.
	 */
	private ArrayList pending = new ArrayList();

	CardResource(CardRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Reads the card slot ("card_select") and the selected card frame ("card_selectframe").
	 */
	void load() throws IOException {
		TutorialLayout layout = new TutorialLayout(renderer.csvName);
		frame = layout.getBounds("card_select");
		selectedFrame = layout.getBounds("card_selectframe");
		// The layout is released as soon as both rects are read, and only the Rect objects are
		// kept.
		layout.release();
	}

	/**
	 * Takes the renderer's list; images queued for an earlier list are dropped.
	 */
	void setCards(ArrayList cards) {
		this.cards = cards;
		// Requests from the old list are dropped, because their cards may no longer be shown.
		pending.clear();
	}

	/**
	 * Queues a card view whose image must be (re)loaded.
	 */
	void requestImage(ReplaceViewListener view) {
		// A second request for a queued view is ignored, so it is uploaded once.
		if (pending.indexOf(view) < 0) {
			pending.add(view);
		}
	}

	/**
	 * Uploads the image of the next queued card whose card is still in the list.
	 */
	void update(long elapsed) {
		while (pending.size() > 0) {
			ReplaceViewListener view = (ReplaceViewListener) pending.remove(0);
			// Views whose card has left the list are removed without loading, and the loop moves
			// on to the next one.
			if (cards != null && cards.indexOf(view.card) >= 0) {
				view.loadImage();
				// Stops after one upload, so each call to update does at most one.
				return;
			}
		}
	}

	@Override
	public void release() {
		pending.clear();
		// With cards null, a later update discards every queued view.
		cards = null;
	}
}
