/*
 * Full-screen view that plays the card combine effect and lets one tap either skip it or finish
 * it. The constructor builds a CardCombineEffectRenderer for the screen rect. pauseAll then wraps
 * the renderer in a CardRenderView and lays a transparent button over the whole screen. A tap
 * while the effect runs skips it. A tap after it has finished reports "card_combine" to the
 * listener and hands the resulting card to CardSceneManager. release tears down the render view
 * and the button and drops the renderer.
 */
package com.valvirio.card.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityHelper;
import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.effect.overlay.CompletionListener;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.TouchButton;

import java.util.ArrayList;

import jp.co.fentevan.payment.RootViewController;

@SuppressLint("ViewConstructor")
public class CardCombineScreen extends BaseLayout implements ButtonDelegate {

	/**
	 * Optional listener told once the combine finishes; cleared in release.
	 */
	private CompletionListener effectDelegate;

	private TouchButton okButton;
	private CardRenderView renderView;
	private CardCombineEffectRenderer deckView;

	static {
		APKExpansionFilesDownloaderActivityHelper.initialize();
	}

	public CardCombineScreen(Context context, Card source, ArrayList combines, Rect cameraFrame) {
		super(context);

		this.deckView = new CardCombineEffectRenderer(context, RootViewController.getScreenRect(), source, combines, cameraFrame);
	}

	@Override
	public void onTouched(View view) {
		if (this.okButton == view) {
			// postRender returns true when it has queued a skip of a still-running effect. So the
			// first tap during the animation only skips it, and a later tap finishes the screen.
			if (!this.renderView.postRender()) {
				if (this.effectDelegate != null) {
					this.effectDelegate.onComplete("card_combine");
				}
				
				CardSceneManager.getInstance().selectScene("combine");
				// The renderer's result card becomes the scene's selected card, and the stored
				// card list is replaced with an empty one.
				CardSceneManager.getInstance().setSelectedCard(this.deckView.getAfterCard());
				CardSceneManager.getInstance().setCards(new ArrayList());
			}
		} else {
			return;
		}
	}

	@Override
	public void pauseAll() {
		super.pauseAll();
		Rect cameraFrame = RootViewController.getScreenRect();
		setLayoutParams(ResourceUtil.createLayoutParamsFromRect(cameraFrame));
		// -16777216 is 0xFF000000, opaque black behind the GL view.
		setBackgroundColor(-16777216);
		Context context = RootViewController.getAppContext();
		this.renderView = new CardRenderView(context, this.deckView);
		addView(this.renderView);
		this.okButton = new TouchButton(context);
		// The button spans the screen from (0, 0) and is added after the render view, so it sits
		// on top and a tap anywhere reaches it.
		this.okButton.setLayoutParams(ResourceUtil.createLayoutParams(0, 0, cameraFrame.width(), cameraFrame.height()));
		this.okButton.pressedScale = 1.0f;
		this.okButton.delegate = this;
		addView(this.okButton);
	}

	@Override
	public void release() {
		if (this.renderView != null) {
			this.renderView.dispose();
			this.renderView = null;
		}

		// Dropping the renderer here makes getAfterStatusCard return null from now on.
		this.deckView = null;
		this.effectDelegate = null;

		if (this.okButton != null) {
			this.okButton.recycle();
			this.okButton = null;
		}

		super.release();
	}

	public Card getAfterStatusCard() {
		if (this.deckView != null) {
			return this.deckView.getAfterCard();
		}

		return null;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
		// Assumes the parent is a FrameLayout; zero margins pin the screen to the parent's
		// top-left corner.
		layoutParams.setMargins(0, 0, 0, 0);
		
		setLayoutParams(layoutParams);
	}

	public void setEffectViewDelegate(CompletionListener listener) {
		this.effectDelegate = listener;
	}

}
