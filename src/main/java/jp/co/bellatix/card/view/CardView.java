/*
 * FrameLayout that hosts the card GL surface: it builds the touch controller, the renderer and the
 * surface, and passes card list changes to the renderer through the surface's event queue. Touches
 * go to the touch controller, whose gestures drive the renderer. Renderer events reach the
 * listener set here through CardViewListener and the handler, which uses the looper of the thread
 * that built the view.
 */
package jp.co.bellatix.card.view;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.valvirio.card.ui.Card;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gesture.TouchScrollController;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

public final class CardView extends FrameLayout implements Updatable {

	/**
	 * Read by the notifier runnables on the handler; once release sets it to null, they call
	 * nothing.
	 */
	CardEventListener listener;
	private CardEventCallback callback = new CardViewListener(this);
	private TouchScrollController touchController;
	private CardSurfaceView surfaceView;
	Handler handler = new Handler();

	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}

	public CardView(final Context context, final String csvName) {
		super(context);
		
		touchController = new CardTouchController(context);
		touchController.setInterpolator(APKExpansionFilesDownloaderActivitya.defaultInterpolator);

		// The same touch controller is handed to the renderer, which registers itself as its
		// gesture listener.
		CardRenderer renderer = new CardRenderer(getContext(), RootViewController.getScreenRect(), touchController, callback, csvName);
		surfaceView = new CardSurfaceView(getContext(), renderer);
		addView(surfaceView);
	}
	
	public void updateCard(Card _card ,boolean _isCanRefine) {
		if (surfaceView != null)
			surfaceView.queueSelect(_card, _isCanRefine);
	}

	public void updateCards(ArrayList cards) {
		if(surfaceView != null)
			surfaceView.queueUpdate(cards);
	}
	
	public void reset(ArrayList cards,int startIndex)
	{
		if(surfaceView != null)
			surfaceView.queueReset(cards, startIndex);
	}


	@Override
	public void release() {
		listener = null;
		GlUtils.disposeIfNotNull(touchController);
		GlUtils.disposeIfNotNull(surfaceView);
	}

	/**
	 * Always returns true so the rest of the gesture keeps arriving here after the down event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchController != null)
			touchController.onTouchEvent(event);
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * A null listener is ignored, so only release can clear it.
	 */
	public void setGLCardViewListener(CardEventListener listener) {
		if (listener != null) {
			this.listener = listener;
		}
	}

	/**
	 * Trade mode pauses the renderer, which changes when reset and updateCards refresh card
	 * states.
	 */
	public void setTradeMode(boolean isTrade) {
		surfaceView.setRendererPaused(isTrade);
	}
}
