package com.valvirio.card.ui;

import jp.co.fentevan.payment.ScriptEventView;
import jp.co.bellatix.view.GlUtils;

/**
 * Passes deck selection events to the combine select screen.
 */
class CombineSelectListener implements CardSelectDelegate {

	final CardCombineSelectView view;

	CombineSelectListener(CardCombineSelectView view) {
		this.view = view;
	}

	@Override
	public void onSelectionConfirmed() {
		if (this.view.combineCard != null) {
			this.view.cardDeckView.setCardSelected(this.view.combineCard, true);
		}
	}

	@Override
	public void onDeckUpdated(CardArrayView view) {
	}

	@Override
	public void onCardSelected(CardArrayView view, Card card) {
		GlUtils.logInfo("COMBINE", "選択したよ " + card.toString());

		// With several cards to pick the cost is recalculated on every change, and the tutorial step may
		// be triggered.
		if (this.view.selectMode) {
			this.view.updateMoneyLabels();
			if (!ScriptEventView.obtain().tutorialFlag && view.getSelectArray().size() == 3) {
				ScriptEventView.obtain().touchEnabled = false;
				ScriptEventView.obtain().onTutorialHit("combine_select");
			}
		} else {
			CardSceneManager.getInstance().setCards(view.getSelectArray());
			// With one card to pick a selection saves the cards and acts as an OK tap straight away.
			this.view.okListener.onTouched(this.view.okButton);
		}
	}

	@Override
	public void onDeckOpened(CardArrayView view) {
	}

	@Override
	public void onDeckClosed(CardArrayView view) {
	}

}
