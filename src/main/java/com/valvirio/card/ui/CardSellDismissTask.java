/*
 * Runnable posted by the sell modal's OK button that calls its notifyConfirmed.
 */
package com.valvirio.card.ui;

class CardSellDismissTask implements Runnable {

	final CardSellModal owner;

	CardSellDismissTask(CardSellModal owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.notifyConfirmed();
	}

}
