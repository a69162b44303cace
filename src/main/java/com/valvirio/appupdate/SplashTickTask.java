/*
 * RepeatTimer task that runs one SplashView tick per firing.
 */
package com.valvirio.appupdate;

class SplashTickTask	implements Runnable
{
	final SplashView view;

	SplashTickTask(final SplashView v) {
		super();
		this.view = v;
	}

	@Override
	public void run() {
		view.tick();
	}
}
