/*
 * Queues marker requests and releases them one at a time to a consumer. enqueue adds an entry
 * unless one with the same name is already queued. A daemon timer calls promoteNext every 100 ms
 * through UpdateTask, and promoteNext moves one queued entry to the ready list only when that list
 * is empty. The consumer takes the ready list with drainReady. setBounds must be called before any
 * entry is promoted, because reordering reads bounds.
 */
package jp.co.bellatix.field.quest;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import jp.co.bellatix.gl.Updatable;

public final class QuestMarkerManager implements Updatable {

	private Timer timer;
	private ArrayList<MarkerEntry> queued;
	private ArrayList<MarkerEntry> ready;
	private RectF bounds;

	public QuestMarkerManager() {
		this.queued = new ArrayList<MarkerEntry>();
		this.ready = new ArrayList<MarkerEntry>();
		this.timer = new Timer(true);
		this.timer.schedule(new UpdateTask(this), 100L, 100L);
	}

	final synchronized void promoteNext() {
		if (this.queued.size() != 0 && this.ready.size() == 0) {
			// Entries lying outside bounds are moved to the front first, so they are promoted
			// before entries inside it.
			this.moveOffscreenToFront();
			MarkerEntry entry = this.queued.get(0);
			this.queued.remove(0);
			this.ready.add(entry);
		}
	}

	private void moveOffscreenToFront() {
		ArrayList<MarkerEntry> entries = new ArrayList<MarkerEntry>();
		Iterator<MarkerEntry> iterator = this.queued.iterator();
		while (iterator.hasNext()) {
			MarkerEntry entry = iterator.next();
			if (!this.bounds.intersects(entry.x, entry.y, entry.x
					+ entry.width, entry.y + entry.height)) {
				entries.add(entry);
			}
		}
		// Each outside entry is moved to index 0 in turn, so their order reverses: with A and C
		// outside in [A, B, C], the queue becomes [C, A, B] and C is promoted.
		for (MarkerEntry entry2 : entries) {
			int pos = this.queued.indexOf(entry2);
			if (pos != -1) {
				this.queued.remove(pos);
				this.queued.add(0, entry2);
			}
		}
	}

	public synchronized ArrayList<MarkerEntry> drainReady() {
		// Swaps in a fresh list, so the caller owns the returned one while the timer thread fills
		// the new one.
		ArrayList<MarkerEntry> entries = this.ready;
		this.ready = new ArrayList<MarkerEntry>();
		return entries;
	}

	public void setBounds(RectF bounds) {
		this.bounds = bounds;
	}

	public synchronized void enqueue(String id, float x, float y, float width,
			float height, int angle, int parallax) {
		Iterator<MarkerEntry> iterator = this.queued.iterator();
		boolean push;
		while (true) {
			if (!iterator.hasNext()) {
				push = true;
				break;
			}
			if (iterator.next().name.equals(id)) {
				push = false;
				break;
			}
		}
		if (push) {
			MarkerEntry entry2 = new MarkerEntry(this, id, x, y, width, height,
					angle, parallax);
			this.queued.add(entry2);
		}
	}

	public boolean hasReady() {
		return this.ready.size() != 0;
	}

	@Override
	public synchronized void release() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	public synchronized void clearAll() {
		this.ready.clear();
		this.queued.clear();
	}
}
