/*
 * Handles the HTTP response for one file fetch. With no error, it writes the response stream to
 * the target path through the owner's copyAndDecrypt. It then reports the outcome to the listener,
 * and if the path is still in the owner's pending files, it deletes the file and drops it from
 * that list. Write failures are logged and reported as an unsuccessful result carrying the
 * exception.
 */
package app.expansion.verify;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.main.MainApplication;
import app.util.http.HttpException;
import app.util.http.ResponseCallback;

class DownloadCallback implements ResponseCallback {

	final ResourceDownloader owner;
	private final String targetPath;
	private final VerifyListener listener;
	private final String resourceName;

	DownloadCallback(ResourceDownloader owner, String src, VerifyListener state, String name) {
		this.owner = owner;
		targetPath = src;
		listener = state;
		resourceName = name;
	}

	@Override
	public void onResponse(String url, InputStream stream, HttpException error) {
		FileOutputStream writer;
		Exception failure = error;
		boolean result;

		result = error == null;
		if (result) {
			try {
				writer = new FileOutputStream(targetPath);
				// Both streams are closed even when copying throws; a close failure is caught
				// below like a copy failure.
				try {
					result = owner.copyAndDecrypt(owner.keyBytes, stream, writer);
				} finally {
					stream.close();
					writer.close();
				}
			} catch (Exception e) {
				MainApplication.logError(this, e);
				failure = e;
				result = false;
			}
		}
		// Listener exceptions are only logged, so the pending-file cleanup below still runs.
		try {
			listener.onFileDownloaded(resourceName, targetPath, result, failure);
		} catch (Exception e) {
			MainApplication.logError(this, e);
		}
		if (owner.pendingFiles.indexOf(targetPath) != -1) {
			new File(targetPath).delete();
			owner.pendingFiles.remove(targetPath);
		}

	}

}
