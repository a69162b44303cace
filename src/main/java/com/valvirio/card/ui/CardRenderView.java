/*
 * GL surface that draws a CardCombineEffectRenderer and lets the UI thread skip its effect.
 * postRender queues a RenderTaskRunnable only while the renderer is set and its effect has not
 * finished, and reports whether it did. dispose drops the renderer.
 */
package com.valvirio.card.ui;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityHelper;

import jp.co.bellatix.gl.BasicGLSurfaceView;

@SuppressLint("ViewConstructor")
public class CardRenderView extends BasicGLSurfaceView {

	CardCombineEffectRenderer cardDeck;

	static {
		APKExpansionFilesDownloaderActivityHelper.initialize();
	}
	
	public CardRenderView(Context context, CardCombineEffectRenderer deck) {
		super(context, deck);
		this.cardDeck = deck;
	}

	public boolean postRender() {
		boolean combined = false;
		
		if (this.cardDeck != null && !this.cardDeck.isCombineFinished()) {
			queueEvent(new RenderTaskRunnable(this));
			combined = true;
		}
		
		return combined;
	}

	@Override
	public boolean shouldRegister() {
		return false;
	}

	@Override
	public void dispose() {
		super.dispose();
		this.cardDeck = null;
	}
}
