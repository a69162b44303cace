/*
 * Adds ConfigView's SE slider to the base panel, run from the message queue after construction.
 */
package com.valvirio.config.dialog;

class SlideInRunnable implements Runnable {
	final ConfigView owner;
	
	SlideInRunnable(ConfigView view)
	{
		this.owner = view;
	}
	
	@Override
	public void run() {
		owner.basepanel.addView(owner.seSlider);
	}

}
