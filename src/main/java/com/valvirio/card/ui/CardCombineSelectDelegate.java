package com.valvirio.card.ui;

/**
 * Callback that CardCombineSelectView's OK handling uses to report that the picker is done.
 */
public interface CardCombineSelectDelegate {

	void onCombineDismissed();
}
