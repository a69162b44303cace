package com.valvirio.animation;

import java.util.TimerTask;

/**
 * Runs every 100 ms on the Timer thread that startDownload starts, and copies the count in
 * maxProgress into the dialog's bar.
 */
class ProgressTask extends TimerTask{

	final ResourceDownloader downloader;

	ProgressTask(ResourceDownloader resourceDownloader){
    	downloader = resourceDownloader;
    }

  	@Override
  	public void run(){
  		downloader.progressDialog.setProgress(downloader.maxProgress);
  	}
}
