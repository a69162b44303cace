/*
 * Runs on the manager's handler thread and reports a failed request to the delegate, if set.
 */
package com.valvirio.facebook;

/**
 * 対象のファイルが見つからなかった旨を通知
 *
 */
class FileNotFoundTask implements Runnable {
	final FacebookManager owner;

	FileNotFoundTask(FacebookManager owner) {
		this.owner = owner;
	}

	public void run() {
		if (this.owner.delegate != null) {
			this.owner.delegate.onRequestFailed();
		}
	}
}
