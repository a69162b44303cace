/*
 * Posted by finishDownload to put the final count on the bar. It then waits 500 ms through
 * NextRunnable before completing and resetting, or does both at once if the handler is gone.
 */
package com.valvirio.animation;

class RetryRunnable implements Runnable {

	final ResourceDownloader downloader;

	RetryRunnable(ResourceDownloader resourceDownloader) {
    	downloader = resourceDownloader;
    }
	@Override
	public void run() {

    	downloader.progressDialog.setProgress(downloader.maxProgress);

    	  if (downloader.handler != null)
    		  downloader.handler.postDelayed(new NextRunnable(this), 500L);
    	  else {
    		  downloader.callback.onComplete();
    		  downloader.reset();
    	  }
    }

}
