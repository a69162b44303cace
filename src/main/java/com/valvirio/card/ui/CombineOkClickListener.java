/*
 * Handles the OK tap of a CardCombineSelectView and tells its delegate the picker is done.
 */
package com.valvirio.card.ui;

import android.view.View;

import com.valvirio.config.dialog.ButtonDelegate;
import jp.co.fentevan.payment.ScriptEventView;

class CombineOkClickListener implements ButtonDelegate {
	
	final CardCombineSelectView view;
	
	CombineOkClickListener(CardCombineSelectView view) {
		this.view = view;
	}

	@Override
	public void onTouched(View view) {
		// Before the deck is initialised, a tutorial aimed at another step blocks the tap; with no
		// tutorial target the tap goes through.
		if (!this.view.initialized) {
			String tutorialTarget = ScriptEventView.obtain().tutorialTarget;
			if (tutorialTarget != null && !tutorialTarget.equals("combine_select")) {
				return;
			}
		}
		
		if (this.view.okButton != view) {
			return;
		}

		// In many-card mode, the current selection is saved to CardSceneManager before the
		// delegate is told.
		if (this.view.selectMode) {
			CardSceneManager.getInstance().setCards(this.view.cardDeckView.getSelectArray());
		}

		if (this.view.selectDelegate != null) {
			this.view.selectDelegate.onCombineDismissed();
		}
	}

}
