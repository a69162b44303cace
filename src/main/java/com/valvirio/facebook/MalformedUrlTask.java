/*
 * Posted for a malformed-URL failure; tells the delegate the request failed, if one is set.
 */
package com.valvirio.facebook;

/**
 * 不正なURLが指定された旨を通知
 *
 */
class MalformedUrlTask implements Runnable {
	final FacebookManager owner;

	MalformedUrlTask(FacebookManager owner) {
		this.owner = owner;
	}

	public void run() {
		if (this.owner.delegate != null) {
			this.owner.delegate.onRequestFailed();
		}
	}
}
