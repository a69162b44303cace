/*
 * One card's texture, sized from the shared slot rect. Its image upload goes through
 * CardResource's per-frame queue.
 */
package jp.co.bellatix.card.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.valvirio.card.ui.Card;

import jp.co.bellatix.gl.GLTexture;

/**
 * The GL view of one card in the strip. Its image is loaded through the shared CardResource, and
 * a card that cannot be chosen is drawn dimmed.
 */
final class ReplaceViewListener extends GLTexture {
	final Card card;
	final int startIndex;
	private final CardResource resource;

	ReplaceViewListener(Card card, int startIndex, CardResource resource) {
		// Copies the shared frame so views never share one Rect. Before load() has run, the size
		// is an empty rect.
		super(new Rect(resource.frame != null ? resource.frame : new Rect()));
		this.card = card;
		this.startIndex = startIndex;
		this.resource = resource;
	}

	/**
	 * Asks for the card image to be loaded again on a coming frame.
	 */
	void refresh() {
		// Loading happens later, when CardResource.update reaches this view, and only if its card
		// is still listed.
		resource.requestImage(this);
	}

	final void loadImage() {
		Bitmap image = card.getImage();
		// A null image leaves the current texture unchanged.
		if (image != null) {
			loadBitmap(image, false);
		}
	}

	/**
	 * Available cards are drawn at full alpha, the others at half.
	 */
	void setAvailable(boolean available) {
		setAlpha(available ? 1.0f : 0.5f);
	}
}
