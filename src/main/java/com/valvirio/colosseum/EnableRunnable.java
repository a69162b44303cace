/*
 * Runnable that marks the result view's animation done, then posts message 1 so its handler
 * advances the animation.
 */
package com.valvirio.colosseum;

class EnableRunnable implements Runnable {
	final ColosseumResultView owner;
	
	EnableRunnable(final ColosseumResultView owner)	{
		super();
		this.owner = owner;
	}
	
	@Override
	public void run()	{
		owner.animationDone = true;
		owner.handler.sendEmptyMessage(1);
	}
}
