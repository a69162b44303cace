/*
 * Posted by RetryRunnable after a delay. It reports completion before calling reset, because reset
 * clears the callback.
 */
package com.valvirio.animation;

class NextRunnable implements Runnable {

	 final RetryRunnable retry;

	  NextRunnable(RetryRunnable retryRunnable)
	  {
	    this.retry = retryRunnable;
	  }

	  @Override
	  public void run()
	  {
	    this.retry.downloader.callback.onComplete();
	    this.retry.downloader.reset();
	  }
	
	
}
