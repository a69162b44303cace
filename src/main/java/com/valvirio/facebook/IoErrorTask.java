/*
 * Posted for an I/O failure; tells the delegate the request failed, if one is set.
 */
package com.valvirio.facebook;

/**
 * IOエラーが発生した旨を通知
 *
 */
class IoErrorTask implements Runnable {
	final FacebookManager owner;

	IoErrorTask(FacebookManager owner) {
		this.owner = owner;
	}

	public void run() {
		if (this.owner.delegate != null) {
			this.owner.delegate.onRequestFailed();
		}
	}
}
