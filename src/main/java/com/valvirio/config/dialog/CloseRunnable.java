/*
 * Runs after the close animation and tells the owning ConfigView to detach itself.
 */
package com.valvirio.config.dialog;

class CloseRunnable implements Runnable {
	final CloseClickListener outer;
	
	CloseRunnable(CloseClickListener listener)
	{
		this.outer = listener;
	}
	
	@Override
	public void run() {
		outer.owner.detachDelegate();
	}

}
