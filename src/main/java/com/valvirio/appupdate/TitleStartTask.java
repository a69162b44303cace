/*
 * Runnable that, whenever it runs, plays the intro animation of the title view it was built with.
 */
package com.valvirio.appupdate;

class TitleStartTask implements Runnable {
	final TitleView titleView;

	TitleStartTask(TitleView titleView) {
		this.titleView = titleView;
	}

	@Override
	public void run() {
		this.titleView.playIntroAnimation();
	}
}
