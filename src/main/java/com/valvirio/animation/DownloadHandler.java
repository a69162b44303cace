/*
 * Turns the numeric messages posted by the workers and the progress timer into work on the
 * progress dialog and the listener, on the thread whose Looper the handler was created on. Any
 * non-zero ResourceDownloader2.errorCode takes priority over the message kind: the error is
 * reported and everything is torn down with release. Otherwise 1 makes the bar determinate, 2
 * refreshes it, and 3 finishes the run once every worker is done.
 */
package com.valvirio.animation;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.io.File;
import java.util.Set;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

class DownloadHandler extends Handler
{
    static {
        // Runs once, when the class is first loaded, which happens as ResourceDownloader2 creates
        // its static handler.
        APKExpansionFilesDownloaderActivitya.initialize();
    }

    @Override
    public void handleMessage(Message msg)
    {
        // This check comes before msg.what, so once a worker stores an error code, any later
        // message reports it, including the timer's periodic 2.
        if(ResourceDownloader2.errorCode != 0) {
            if (ResourceDownloader2.errorMessage == null) {
                ResourceDownloader2.errorMessage = "リソースの取得に失敗しました(コード:" + ResourceDownloader2.errorCode + ")";
            }
            if (ResourceDownloader2.listener != null) {
                GlUtils.logInfo("DEBUG", "ERROR : " + ResourceDownloader2.errorCode);
                ResourceDownloader2.listener.onError(ResourceDownloader2.errorCode, ResourceDownloader2.errorMessage);
            } else {
                RootViewController.showErrorMessage(ResourceDownloader2.errorMessage);
            }
            ResourceDownloader2.release();
        } else if(msg.what == 99) {
            // Reaching here means errorCode was still 0; storing 99 makes the next message report
            // the failure.
            ResourceDownloader2.errorCode = 99;
        } else if(msg.what == 1) {
            ResourceDownloader2.progressDialog.setMessage("ダウンロード中…");
            ResourceDownloader2.progressDialog.setIndeterminate(false);
            ResourceDownloader2.progressDialog.setMax(ResourceDownloader2.totalFiles);
            ResourceDownloader2.progressDialog.setProgress(0);
        } else if(msg.what == 2) {
            // Sums every worker's progressCount and touches the dialog only when that sum has
            // changed.
            if (ResourceDownloader2.workers != null && ResourceDownloader2.errorCode <= 0) {
                int total = 0;
                for (int i = 0; i < ResourceDownloader2.workers.length; i++) {
                    total += ResourceDownloader2.workers[i].progressCount;
                }
                if (total != ResourceDownloader2.downloadedTotal) {
                    ResourceDownloader2.downloadedTotal = total;
                    ResourceDownloader2.progressDialog.setProgress(ResourceDownloader2.downloadedTotal);
                }
                return;
            }
        } else if(msg.what == 3) {
            // allFinished becomes true only if the loop walks past the last worker without meeting
            // one whose finished flag is false.
            boolean allFinished = false;
            if (ResourceDownloader2.workers != null && ResourceDownloader2.errorCode >= 0) {
                int i = 0;
                while (true) {
                    if (i >= ResourceDownloader2.workers.length) {
                        allFinished = true;
                        break;
                    }
                    if (!ResourceDownloader2.workers[i].finished) {
                        break;
                    }
                    i += 1;
                }
            }
            if (allFinished) {
                GlUtils.logInfo("DEBUG", "Download Complete!");
                // Names still in cachedFiles were found in the resource directory but confirmed by
                // no worker, so those files and their preference keys are deleted.
                if (ResourceDownloader2.cachedFiles != null) {
                    for (String fileName : (Set<String>) ResourceDownloader2.cachedFiles.keySet()) {
                        File file = (File) ResourceDownloader2.cachedFiles.get(fileName);
                        if (file != null && file.exists()) {
                            GlUtils.logInfo("DEBUG", "DELETE FILE : " + file.getName());
                            file.delete();
                            ResourceDownloader2.prefs.edit().remove(fileName).commit();
                        }
                    }
                }
                ResourceDownloader2.progressDialog.dismiss();
                if (ResourceDownloader2.listener != null) {
                    // The marker that lets start skip the whole download next time is stored only
                    // when a listener is set.
                    ResourceDownloader2.prefs.edit().putString("res_version", "0.0.4").commit();
                    ResourceDownloader2.listener.onComplete();
                }
                ResourceDownloader2.release();
            }
        }
    }
}
