/*
 * Loads card images on a background thread. Each argument to execute is a deck type. For each type
 * the Card.getDeck list is walked, and every card's id is logged and its getImage is called. The
 * progress and done hooks do nothing.
 */
package com.valvirio.card.ui;

import android.os.AsyncTask;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.bellatix.view.GlUtils;

public class ImageCacheTask extends AsyncTask {
    static {
        APKExpansionFilesDownloaderActivitya.initialize();
    }

    protected java.lang.Integer cacheImages(java.lang.Integer... params) {
		int decktype = 0;
		for(; decktype < params.length; decktype++) {
			ArrayList<Card> list = Card.getDeck(params[decktype]);
			if(list != null)
				for(Iterator<Card> iterator = list.iterator(); iterator.hasNext();)
				{
					Card card = (Card)iterator.next();
					GlUtils.logInfo(getClass().getSimpleName(), (new StringBuilder()).append("cache image in background. ").append(card.cardId).toString());
					card.getImage();
				}

		}

		// The result is always null, and onPostExecute hands it to the empty onCachingDone.
		return null;
	}

	protected void onCacheProgress(java.lang.Integer... values) {
	}

	protected void onCachingDone(java.lang.Integer result) {
	}

	@Override
	protected Object doInBackground(java.lang.Object... objs) {
		// Arguments are copied into an Integer array; an argument that is not an Integer raises
		// ArrayStoreException.
		return cacheImages(java.util.Arrays.copyOf(objs, objs.length, java.lang.Integer[].class));
    }

	@Override
	protected void onPostExecute(java.lang.Object obj) {
		onCachingDone((java.lang.Integer) obj);
    }

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(java.lang.Object... objs) {
		onCacheProgress((java.lang.Integer[]) objs);
    }
}
