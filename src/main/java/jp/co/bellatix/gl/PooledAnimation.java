/*
 * Forms one node of a singly linked animation chain. start runs the animation now or after a Timer
 * delay. When it ends, or when the view or animation is missing, advance reports to the pool and
 * starts the next node.
 */
package jp.co.bellatix.gl;

import java.util.Timer;

import jp.co.bellatix.view.GlUtils;

public class PooledAnimation implements AnimationListener {
	public GLAnimation animation = null;
	public long delay = 0;
	public GLView view = null;
	private PooledAnimation next = null;
	public AnimationPoolListener pool;

	public static PooledAnimation create(GLView view, GLAnimation animation, long delay, PooledAnimation previous) {
		PooledAnimation instance = new PooledAnimation();
		instance.view = view;
		instance.delay = delay;
		instance.animation = animation;
		if(previous != null) {
			previous.next = instance;
		}
		return instance;
	}

	public void start() {
		if(delay > 0) {
			Timer timer = new Timer("DelayedGLAnimationPool");
			timer.schedule(new DelayedStartTask(this, timer), delay);
		} else {
			if(view == null || animation == null) {
				advance();
			} else {
				animation.setListener(this);
				view.startAnimation(animation);
			}
		}
	}

	@Override
	public void onAnimationStart(GLAnimation animation) {}

	public void advance() {
		// A node with a successor reports onItemAdded, and only the tail reports onItemDone, which
		// lets the pool restart the chain. The pool is told before the next node starts.
		if(pool != null) {
			if(next != null) {
				pool.onItemAdded(animation, next);
			} else {
				pool.onItemDone(animation);
			}
		}
		if(next != null) {
			next.start();
		}
	}

	@Override
	public void onAnimationRepeat(GLAnimation anim) {}

	@Override
	public void onAnimationEnd(GLAnimation anim) {
		advance();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		GlUtils.logNotice("GLAnimationPool");
	}

}
