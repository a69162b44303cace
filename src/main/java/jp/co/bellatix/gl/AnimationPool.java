/*
 * Plays a chain of animations on one view. addItem wraps each animation in a PooledAnimation
 * linked to the previous entry, and startFirst starts the head. Each entry starts the next one
 * when it ends. When the tail finishes, onItemDone may restart the head. Entries are added only
 * when an owner view was given.
 */
package jp.co.bellatix.gl;

import java.util.ArrayList;

public class AnimationPool implements AnimationPoolListener {
	private ArrayList entries = new ArrayList();
	private GLView owner = null;
	private int counter = 0;
	private int mode = 0;

	public AnimationPool(GLView owner) {
		this.owner = owner;
	}

	public AnimationPool() {}

	public void startFirst() {
		PooledAnimation item;
		if(owner == null || entries.size() <= 0) {
			return;
		}
		item = (PooledAnimation) entries.get(0);
		if(item == null) {
			return;
		}
		// Sets the repeat count. With mode 2 the chain plays three times in all, as counter goes
		// 2, 1, 0 across the restarts.
		counter = mode;
		item.start();
	}

	public void setMode(int enabled) {
		mode = enabled;
	}

	@Override
	public void onItemDone(GLAnimation animation) {
		// With mode -1 the chain restarts on every item; otherwise it restarts while counter is
		// above zero, counting it down.
		if(mode == -1) {
			resumeFirst();
		} else if(counter > 0) {
			resumeFirst();
			counter--;
		}
	}

	public void addItem(GLAnimation animation, long startDelay) {
		PooledAnimation lastView = null;
		PooledAnimation pa;

		int count = entries.size();
		if(count != 0) {
			lastView = (PooledAnimation) entries.get(count - 1);
		}

		if(owner != null) {
			pa = PooledAnimation.create(owner, animation, startDelay, lastView);
			if(pa != null) {
				pa.pool = this;
				entries.add(pa);
			}
		}
	}

	@Override
	public void onItemAdded(GLAnimation anim, PooledAnimation pooled) {}

	public void resumeFirst() {
		PooledAnimation item;
		if(owner == null || entries.size() == 0) {
			return;
		}
		item = (PooledAnimation) entries.get(0);
		if(item == null) {
			return;
		}
		item.start();
	}
}
