/*
 * Starts a PooledAnimation on the Timer thread after its delay, doing what a zero-delay start
 * does. It then cancels its own Timer so that thread ends.
 */
package jp.co.bellatix.gl;

import java.util.Timer;
import java.util.TimerTask;

class DelayedStartTask extends TimerTask {
	final PooledAnimation animation;
	private final Timer timer;

	DelayedStartTask(PooledAnimation animation, Timer timer) {
		this.animation = animation;
		this.timer = timer;
	}

	@Override
	public void run() {
		if(animation.view == null || animation.animation == null) {
			animation.advance();
		} else {
			animation.animation.setListener(animation);
			animation.view.startAnimation(animation.animation);
		}
		timer.cancel();
	}
}
