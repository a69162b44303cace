/*
 * Runnable that creates the owner's HideHandler and posts message 1 only while none exists, so
 * repeated timer runs start the animation just once.
 */
package com.valvirio.config.dialog;

class InfoAnimationTask implements Runnable {
	final InfoView owner;

	InfoAnimationTask(InfoView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.hideHandler == null) {
			owner.hideHandler = new HideHandler(this.owner);
			owner.hideHandler.sendEmptyMessage(1);
		}
	}
}
