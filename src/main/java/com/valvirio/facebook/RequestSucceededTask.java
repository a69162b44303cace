/*
 * Posted after a graph response arrives; tells the delegate the request succeeded, if one is set.
 */
package com.valvirio.facebook;

/**
 * リクエスト成功通知
 *
 */
class RequestSucceededTask implements Runnable {
	final FacebookManager owner;

	RequestSucceededTask(FacebookManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.delegate != null) {
			this.owner.delegate.onRequestSucceeded();
		}
	}
}
