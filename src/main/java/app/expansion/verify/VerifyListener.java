/*
 * Callbacks that ResourceDownloader uses to report a fetched key and each finished file download.
 */
package app.expansion.verify;

public interface VerifyListener {

    void onKeyReady(ResourceDownloader responseInspector, RequestHolder requestHolder, byte[] keyBytes, Exception error);

    void onFileDownloaded(String onlineSrc, String localDst, boolean success, Exception error);
}
