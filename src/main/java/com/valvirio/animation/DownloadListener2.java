/*
 * Callbacks for the end of a resource download run: success or a numbered error.
 */
package com.valvirio.animation;

public interface DownloadListener2 {
    void onComplete();
    void onError(int errorCode, String errorMessage);
}
