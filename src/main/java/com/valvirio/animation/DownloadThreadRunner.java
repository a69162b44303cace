/*
 * Runnable that logs its worker's index and then runs that worker's whole download on the thread
 * given to it.
 */
package com.valvirio.animation;

import jp.co.bellatix.view.GlUtils;

class DownloadThreadRunner implements Runnable {
    final ResourceDownloader2 downloader;

    DownloadThreadRunner(ResourceDownloader2 downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        GlUtils.logInfo("DEBUG", "THREAD START[" + this.downloader.index + "]");
        this.downloader.download();
    }
}
