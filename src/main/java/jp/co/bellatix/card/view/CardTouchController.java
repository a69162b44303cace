/*
 * Scroll controller for the card row that inverts the touch direction and clamps fling speed to
 * ±3000 per axis before a 300 ms scroll.
 */
package jp.co.bellatix.card.view;

import android.content.Context;

import jp.co.bellatix.gesture.TouchScrollController;

final class CardTouchController extends TouchScrollController {
	public CardTouchController(final Context context) {
		super(context);
		setInverted(true);
	}
	
	@Override
	protected void fling(float vx, float vy) {
		vx = Math.min(Math.max(vx, -3000), 3000);
		vy = Math.min(Math.max(vy, -3000), 3000);
		// For example, vx 5000 and vy 0 clamp to 3000 and 0, giving friction 0.15.
		final float friction = Math.max(Math.abs(vx), Math.abs(vy)) / 20000;
		scrollTo(
				(vx + friction) - getContentBounds().left,
				(vy - friction) - getContentBounds().top,
				300);
	}
}
