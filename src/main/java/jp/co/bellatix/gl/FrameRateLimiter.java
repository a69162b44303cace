/*
 * Counts frames in one-second windows: once at least 1000 ms have passed, the count so far moves
 * to lastFrames and counting restarts.
 */
package jp.co.bellatix.gl;

public class FrameRateLimiter {
	private long lastTime = 0L;
	private int frames = 0;
	private int lastFrames = 0;

	public FrameRateLimiter() {
		this.lastTime = System.currentTimeMillis();
	}

	public void countFrame(int fps) {
		final long now = System.currentTimeMillis();

		if(now - this.lastTime >= 1000L) {
			this.lastFrames = frames;
			this.frames = 0;
			this.lastTime = now;
		}

		this.frames++;
	}
}
