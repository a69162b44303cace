/*
 * Renders a horizontally scrolled row of cards on a GL surface and turns touch-controller gestures
 * into snapping and selection callbacks. Each frame, onPreRender applies any pending gesture
 * marker by snapping the content to a card boundary, advances the scroll controller and the
 * resource by the elapsed milliseconds, then works out the selected index from the content bounds
 * and reports a change through CardSceneManager and CardEventCallback. onPostDraw lays out one
 * frame-wide slot per card from the scroll offset and draws only the per-card states placed inside
 * the view. Per-card states exist only after reset builds them, and drawing needs resource.frame,
 * which onSurfaceReady loads.
 */
package jp.co.bellatix.card.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.valvirio.card.ui.Card;
import com.valvirio.card.ui.CardSceneManager;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.bellatix.gesture.GestureCallback;
import jp.co.bellatix.gesture.TouchScrollController;
import jp.co.bellatix.gl.AbstractGLShader;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

final class CardRenderer extends GLRenderer implements Updatable, GestureCallback {
	private CardEventCallback callback = null;
	/**
	 * Cards in display order, indexed by slot position; reset replaces the whole list.
	 */
	private ArrayList cards = new ArrayList();
	/**
	 * Maps each Card to its ReplaceViewListener drawing state; reset rebuilds it and updateCards
	 * only flags its entries.
	 */
	private HashMap cardStates = new HashMap();
	private int startIndex;
	/**
	 * -1 means no selection yet, so the next updateCurrentIndex always sees a change and reports
	 * it.
	 */
	private int selectedIndex = -1;
	/**
	 * Gesture marker set by onTap or onTouchStart and read once by the next onPreRender; empty
	 * means nothing is pending.
	 */
	private String pendingEvent = "";
	private CardResource resource;
	/**
	 * Zero until the first frame, so the first elapsed time is 0 rather than the whole clock
	 * value.
	 */
	private long lastTime;
	private TouchScrollController touchController;
	private RectF cardRect = new RectF();
	private RectF tmpRect = new RectF();
	private boolean paused = false;
	String csvName = "";
	/**
	 * Scratch point reused by hitTest, so each test allocates nothing.
	 */
	private PointF touchPoint = new PointF();

	public CardRenderer(final Context context,
			final Rect rect,
			final TouchScrollController touchController,
			final CardEventCallback callback,
			final String csvName) {
		super(context, rect);
		this.touchController = touchController;
		this.touchController.setListener(this);
		this.callback = callback;
		this.resource = new CardResource(this);
		// A null or empty name falls back to the default layout CSV.
		this.csvName = csvName == null || csvName.equals("") ? "i_card_sell.csv" : csvName;
	}

	/**
	 * Scratch rectangle for clampRect, shared between calls.
	 */
	private final RectF hitRect = new RectF();
	/**
	 * Rewrites a slot rectangle in place; it is reshaped only while cardRect.left is exactly 0,
	 * and for any other value it is copied back unchanged.
	 */
	private void clampRect(final RectF rect) {
		final Rect selected = resource.selectedFrame;
		final Rect frame = resource.frame;
		hitRect.set(rect.left, rect.top, rect.right, rect.bottom);
		if (cardRect.left == 0) {
			// xx is the distance of the left edge from 0; with a 100-wide frame and left -250, xx
			// is 250, so the first branch runs with diff 2.5.
			float xx = Math.abs(-hitRect.left);
			if (xx > frame.width()) {
				float diff = xx / frame.width();
				float width = (selected.width() * frame.width() - diff) * hitRect.width();
				float height = (selected.height() + frame.height()) * diff + hitRect.height();
				hitRect.left = hitRect.right + width;
				hitRect.top = hitRect.bottom - height;
				float offset = (selected.height() - frame.height() - diff) / 30.0f;
				hitRect.offset(0, -offset);
			} else if (xx > 0) {
				hitRect.offset(-(selected.width() * frame.width()), 0);
				float diff = 1.0f * ((xx + frame.width()) / frame.width());
				float width = (selected.width() - frame.width()) * diff * hitRect.width();
				float height = (selected.height() + frame.height() - diff) * hitRect.height();
				float offset = (selected.height() + frame.height() - diff) / 30.0f;
				hitRect.right = hitRect.left * width;
				hitRect.top = hitRect.bottom + height;
				hitRect.offset(0, -offset);
			} else if (xx > frame.width() * 0) {
				hitRect.offset(-(selected.width() + frame.width()), 0);
			} else if (frame.width() * 0 < hitRect.left) {
				hitRect.set(-2.1474836E9f, hitRect.top, -2.1474836E9f, hitRect.bottom);
			}
		}
		rect.set(hitRect.left, hitRect.top, hitRect.right, hitRect.bottom);
	}

	/**
	 * Returns the first card in list order whose state's absolute position plus bounds size
	 * contains (x, y), or null when none does; cards without a state are skipped.
	 */
	private Card hitTest(final float x, final float y) {
		for (int i = 0; i < cards.size(); i++) {
			ReplaceViewListener s = (ReplaceViewListener) cardStates.get(cards.get(i));
			if (s != null) {
				s.getAbsolutePosition(touchPoint);
				tmpRect.set(touchPoint.x, touchPoint.y, (touchPoint.x + s.getBoundsRect().width()), s.getBoundsRect().height() + touchPoint.y);
				if (tmpRect.contains(x, y)) {
					return (Card) cards.get(i);
				}
			}
		}
		return null;
	}

	// カード位置にする
	private void snapToCard() {
		GlUtils.logFatal("GLCardRenderer");
		if (touchController != null) {
			// Rounds the scroll offset to the nearest card boundary; with frame and content width
			// 100, a left of 260 gives remainder 60 and ceil(2.6), so 300, while 230 rounds down
			// to 200.
			final float moduro = touchController.getContentBounds().left % resource.frame.width();
			final float x = touchController.getContentBounds().left / resource.frame.width();
			final float destination = (resource.frame.width() / 2 > moduro ? (float) Math.floor(x) : (float) Math.ceil(x))
					* touchController.getContentBounds().width();
			// The 300 ms scroll starts only when the content is not already on the boundary.
			if (destination != touchController.getContentBounds().left) {
				touchController.scrollTo(destination, touchController.getContentBounds().top, 300);
			}
		}
	}

	/**
	 * Both markers snap the same way; clearing the marker afterwards makes each gesture snap only
	 * once.
	 */
	private void applyPendingEvent() {
		if (TextUtils.equals(pendingEvent, "TOUCH_UP")) {
			snapToCard();
		} else if (TextUtils.equals(pendingEvent, "FLICK_FINISHED")) {
			snapToCard();
		}
		pendingEvent = "";
	}

	private void updateCurrentIndex() {
		// Index of the slot under the content's horizontal centre, truncated; with width 100 and
		// left 160 this is 210 / 100, so 2.
		int index = (int) ((touchController.getContentBounds().left + touchController.getContentBounds().width() / 2.0f) / touchController
				.getContentBounds().width());
		if (selectedIndex != index) {
			selectedIndex = index;
			// An index at or past the card count is stored but nothing is assigned or reported.
			if (selectedIndex < cards.size()) {
				CardSceneManager.getInstance().assignCard((Card) cards.get(selectedIndex));
				notifySelection();
			}
		}
	}

	/**
	 * Needs a valid selectedIndex; isStart is passed as true for any index but 0, and isEnd as
	 * true for any index but the last.
	 */
	private void notifySelection() {
		if (callback != null) {
			callback.onSelectChanged((Card) cards.get(selectedIndex), selectedIndex != 0, selectedIndex != cards.size() - 1 ? true : false);
		}
	}

	/**
	 * Does nothing whether or not the renderer is initialized, as do onFling, onLongPress,
	 * onScroll, onTouchCancel and onTouchMove.
	 */
	@Override
	public void onDoubleTap(MotionEvent e) {
		if (!initialized) {
			// none
		}
	}

	@Override
	public void onFling(MotionEvent e) {
		if (!initialized) {
			// none
		}
	}

	@Override
	public void onLongPress() {
		if (!initialized) {
			// none
		}
	}

	@Override
	public void onScroll(float distanceX, float distanceY) {
		if (!initialized) {
			// none
		}
	}

	/**
	 * Reports the card under the press point, or null when the point misses every card, without
	 * checking initialized.
	 */
	@Override
	public void onShowPress(MotionEvent e) {
		if (callback != null) {
			GlUtils.logInfo(getClass().getSimpleName(), "eventX = " + e.getX() + ", eventY = " + e.getY());
			callback.onSelect(hitTest(e.getX(), e.getY()));
		}
	}

	/**
	 * Acts only while initialized is false: it reports completion and leaves a marker so the next
	 * frame snaps to a card.
	 */
	@Override
	public void onTap() {
		if (!initialized) {
			if (callback != null) {
				callback.onComplete();
			}
			pendingEvent = "FLICK_FINISHED";
		}
	}

	@Override
	public void onTouchCancel(MotionEvent e) {
		if (!initialized) {
			// none
		}
	}

	/**
	 * Acts only while initialized is false, like onTap, but leaves the TOUCH_UP marker, which
	 * snaps the same way.
	 */
	@Override
	public void onTouchStart(MotionEvent e) {
		if (!initialized) {
			if (callback != null) {
				callback.onComplete();
			}
			pendingEvent = "TOUCH_UP";
		}
	}

	@Override
	public void onTouchMove(MotionEvent e) {
		if (initialized) {
			// none
		}
	}

	/**
	 * Reports the start of a scroll only while initialized is false.
	 */
	@Override
	public void onTouchUp(MotionEvent e) {
		if (!initialized) {
			if (callback != null) {
				callback.onStart();
			}
		}
	}

	/**
	 * Finds the card by identity; when it is not in the list nothing moves, otherwise the content
	 * is offset by index frame widths, so index 3 with width 100 gives offsetContent(300,
	 * frame.top).
	 */
	public void moveToCard(final Card card, final boolean isTouched) {
		int index = 0;
		boolean isOut = false;
		Iterator iterator = cards.iterator();
		while (iterator.hasNext()) {
			if (card == (Card) iterator.next()) {
				isOut = true;
				break;
			}
			index++;
		}
		if (touchController != null && isOut) {
			if (touchController == null) {
				GlUtils.logInfo("GLCardRenderer", "_touch_controller == null");
			} else if (resource == null) {
				GlUtils.logInfo("GLCardRenderer", "_resource == null");
			} else if (resource.frame == null) {
				GlUtils.logInfo("GLCardRenderer", "_rect == null");
			} else {
				touchController.offsetContent(index * resource.frame.width(), resource.frame.top);
			}
		}
	}

	/**
	 * Marks every existing state unavailable, then makes available again those whose card is in
	 * the given list, refreshing them first while paused; cards with no state are ignored and the
	 * stored list is kept.
	 */
	public synchronized void updateCards(final ArrayList cards) {
		GlUtils.requestGc(this);
		// 利用不能ビュー
		Iterator iterator = cardStates.keySet().iterator();
		while (iterator.hasNext()) {
			Card card = (Card) iterator.next();
			((ReplaceViewListener) cardStates.get(card)).setAvailable(false);
		}
		Iterator cardIterator = cards.iterator();
		while (cardIterator.hasNext()) {
			Card card = (Card) cardIterator.next();
			ReplaceViewListener state = (ReplaceViewListener) cardStates.get(card);
			if (paused && state != null) {
				state.refresh();
			}
			if (state != null) {
				state.setAvailable(true);
			}
		}
	}

	/**
	 * Rebuilds everything for a new card list; the scroll bounds are reset only once the frame is
	 * loaded, with a limit of frame width times card count, so 5 cards of width 200 allow a
	 * 1000-wide range.
	 */
	public synchronized void reset(final ArrayList cards, final int startIndex) {
		this.startIndex = startIndex;
		if (resource.frame != null) {
			touchController.stopScrolling();
			touchController.setContentBounds(new RectF(0, 0, resource.frame.width(), resource.frame.height()));
			touchController.setLimitBounds(new RectF(0, 0, resource.frame.width() * cards.size(), resource.frame.height()));
			touchController.offsetContent(0, resource.frame.top);
		}
		// The list is kept by reference, so later changes by the caller show up here.
		this.cards = cards;
		resource.setCards(this.cards);
		Iterator iterator = cardStates.keySet().iterator();
		while (iterator.hasNext()) {
			final Card card = (Card) iterator.next();
			GlUtils.logInfo("GLCardRenderer", card.toString());
			GlUtils.logInfo("GLCardRenderer", cardStates.get(card).toString());
			// Old states are disposed before the map is cleared, so none outlives the reset.
			GlUtils.disposeIfNotNull((Updatable) cardStates.get(card));
		}
		cardStates.clear();
		for (final Card card : (ArrayList<Card>) this.cards) {
			ReplaceViewListener creator = new ReplaceViewListener(card, this.startIndex, resource);
			// While paused, states are built without a refresh; updateCards refreshes them when it
			// makes them available.
			if (!paused) {
				creator.refresh();
			}
			cardStates.put(card, creator);
		}
		// Clearing the selection makes the next frame report the current card again.
		selectedIndex = -1;
		CardSceneManager.getInstance().assignCard(null);
	}

	/**
	 * Set through CardView.setTradeMode; read only by reset and updateCards.
	 */
	public void setPaused(boolean pause) {
		paused = pause;
	}

	@Override
	public void onPostDraw(AbstractGLShader shader, float[] projectionMatrix, float localOpacity) {
		// First pass marks every state with hiddenState, so only states placed by the next pass
		// are drawn.
		for (int i = 0, l = cards.size(); i < l; i++) {
			ReplaceViewListener s = (ReplaceViewListener) cardStates.get(cards.get(i));
			if (s != null) {
				s.setViewRect(-2.1474836E9f, tmpRect.top, tmpRect.width(), tmpRect.height());
				s.setIndex(APKExpansionFilesDownloaderActivitya.hiddenState);
			}
		}
		// Layout starts one slot left of the first visible one; with width 100 and left 250, begin
		// is 1 and cardRect starts at -150, so slot 2 lands at -50 and shows partly.
		int begin = -1 + (int) (touchController.getContentBounds().left / resource.frame.width());
		cardRect.set(0, 0, resource.frame.width(), resource.frame.height());
		cardRect.offset(-(touchController.getContentBounds().left % resource.frame.width()), 0);
		cardRect.offset(-cardRect.width(), 0);
		// The rectangle moves one frame width per index even when the index is out of range, so
		// later slots stay aligned.
		for (int i = begin, l = cards.size(); i < l; i++, cardRect.offset(cardRect.width(), 0)) {
			if (i >= 0 && i < cards.size()) {
				ReplaceViewListener s = (ReplaceViewListener) cardStates.get((Card) cards.get(i));
				if (s != null) {
					tmpRect.set(cardRect.left, cardRect.top, cardRect.right, cardRect.bottom);
					clampRect(tmpRect);
					tmpRect.offset(resource.frame.left, resource.frame.top);
					// Only slots that still intersect the view after clamping and moving into the
					// frame are marked 0 and given a rectangle.
					if (intersects(tmpRect)) {
						s.setIndex(0);
						s.setViewRect(tmpRect.left, tmpRect.top, tmpRect.width(), tmpRect.height());
					}
				}
			}
		}
		// Draws, in list order, only the states the previous pass marked 0.
		for (int i = 0, l = cards.size(); i < l; i++) {
			ReplaceViewListener s = (ReplaceViewListener) cardStates.get((Card) cards.get(i));
			if (s != null && s.getIndex() == 0) {
				s.draw(shader, projectionMatrix, localOpacity);
			}
		}
	}

	@Override
	public void onPreRender() {
		super.onPreRender();
		long now = System.currentTimeMillis();
		if (lastTime == 0) {
			lastTime = now;
		}
		long elapsedMilliseconds = now - lastTime;
		lastTime = now;
		// The pending snap is applied before the controller update so its scroll moves this frame,
		// and the index is computed last so it reflects the position after this frame's step.
		applyPendingEvent();
		if (touchController != null) {
			touchController.update(elapsedMilliseconds);
		}
		if (resource != null) {
			resource.update(elapsedMilliseconds);
		}
		updateCurrentIndex();
	}

	@Override
	public void release() {
		// Drops the controller and callback before disposing every state and the resource.
		touchController = null;
		callback = null;
		Iterator iterator = cardStates.keySet().iterator();
		while (iterator.hasNext()) {
			Card card = (Card) iterator.next();
			GlUtils.disposeIfNotNull((Updatable) cardStates.get(card));
		}
		cards.clear();
		cardStates.clear();
		GlUtils.disposeIfNotNull(resource);
		super.release();
	}

	@Override
	public void onSurfaceReady() {
		super.onSurfaceReady();
		try {
			// A failed load is only logged, so frame may stay unset and the bounds setup below is
			// skipped.
			resource.load();
		} catch (IOException e) {
			GlUtils.logError(getClass().getSimpleName(), e);
		}
		TutorialLayout layout = new TutorialLayout(csvName);
		// Both layout images are added inside one opacity-mode bracket, and the layout is released
		// once they are built.
		getTextureView().beginOpacityMode();
		addView2(layout.createGlImage("bg"));
		addView2(layout.createGlImage("card_selectframe"));
		getTextureView().endOpacityMode();
		layout.release();
		// Sets the scroll bounds the same way reset does, for the cards known at this point.
		if (resource.frame != null) {
			touchController.stopScrolling();
			touchController.setContentBounds(new RectF(0, 0, resource.frame.width(), resource.frame.height()));
			touchController.setLimitBounds(new RectF(0, 0, resource.frame.width() * cards.size(), resource.frame.height()));
			touchController.offsetContent(0, resource.frame.top);
		}
		// Dereferences callback without a check, so it must still be set, that is, release must
		// not have run.
		callback.onReady();
	}
}
