/*
 * Background CRC check of the expansion ZIP files listed in the activity's static downloadInfos.
 * doInBackground delegates to validateFiles, progress goes back through onDownloadProgress, and
 * the result either saves the file info and starts the game or shows a failure dialog. The untyped
 * AsyncTask overrides only cast and forward to the typed helpers.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipEntryRO;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.main.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.main.Helpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * 拡張ファイル(ZIP)の検証タスククラスです。
 */
class ValidationTask extends AsyncTask
{
	final APKExpansionFilesDownloaderActivity activity;

	static { APKExpansionFilesDownloaderActivityLoader.init(); }

	ValidationTask(APKExpansionFilesDownloaderActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Returns false for a null table, a null slot, a missing or wrongly sized file, a CRC mismatch
	 * or an IOException. It returns true when every file passes, when the table is empty, or as
	 * soon as the activity is destroyed.
	 */
	protected Boolean validateFiles(Object... params)
	{
		if (APKExpansionFilesDownloaderActivity.downloadInfos != null)
		{
			for (DownloadFileInfo info : APKExpansionFilesDownloaderActivity.downloadInfos)
			{
				if (info == null)
					return false;
				String fileName = info.fileName;
				// The size check runs first, so a partial file fails before any ZIP parsing.
				if (!Helpers.doesFileExist(activity, fileName, info.fileSize, false))
				{
					return false;
				}

				String absolutePath = Helpers.generateSaveFileName(activity, fileName);
				// One 256 KiB (262144-byte) buffer is reused for all entries of this file.
				byte[] bytes = new byte[262144];
				try
				{
					ZipResourceFile expansionFile = new ZipResourceFile(absolutePath);
					ZipEntryRO[] entries = expansionFile.getAllEntries();
					long totalCompressedLength = 0;
					for (ZipEntryRO entry : entries)
					{
						// The compressed lengths are summed first to give the progress total.
						totalCompressedLength += entry.mCompressedLength;
					}
					float averageVerifySpeed = 0.0f;
					long totalBytesRemaining = totalCompressedLength;
					for (ZipEntryRO entry : entries)
					{
						// Entries whose CRC field is -1 are skipped and not read.
						if (-1 != entry.mCRC32)
						{
							long length = entry.mUncompressedLength;
							CRC32 crc32 = new CRC32();
							DataInputStream dataInputStream = null;
							try
							{
								dataInputStream = new DataInputStream(expansionFile.getInputStream(entry.mFileName));
								long uptimeMillis = SystemClock.uptimeMillis();
								while (length != 0)
								{
									// Reads at most one buffer at a time. A 600000-byte entry is
									// read as 262144, 262144 and then 75712 bytes.
									int read = (int)((length > bytes.length) ? bytes.length : length);
									dataInputStream.readFully(bytes, 0, read);
									crc32.update(bytes, 0, read);
									length -= (long)read;
									long uptimeMillis2 = SystemClock.uptimeMillis();
									long timePassed = uptimeMillis2 - uptimeMillis;
									if (timePassed >= 0)
									{
										// Speed is in bytes per millisecond and is smoothed as
										// 0.5% new sample plus 99.5% previous. A first sample of
										// 262144 bytes in 10 ms gives 26214.4. A next sample of
										// 20000 gives 100 + 26083.3 = 26183.3.
										float speed = ((float) read) / timePassed;
										if (0.0f != averageVerifySpeed)
											speed = 0.005f * speed + averageVerifySpeed * 0.995f;
										totalBytesRemaining -= (long)read;
										// Dividing the remaining bytes by bytes per millisecond
										// gives the remaining time in milliseconds.
										long timeRemaining = (long)(totalBytesRemaining / speed);
										publishProgress(new DownloadProgressInfo[] { new DownloadProgressInfo(totalCompressedLength, totalCompressedLength - totalBytesRemaining, timeRemaining, speed)} );
										averageVerifySpeed = speed;
									}
									// Checked after every chunk, so a closed screen stops the read
									// within one buffer.
									if (activity.isDestroyed)
									{
										return true;
									}
									uptimeMillis = uptimeMillis2;
								}
								// The CRC is computed over the uncompressed data read from the
								// stream and compared with the ZIP entry's stored value.
								if (crc32.getValue() != entry.mCRC32)
								{
									Log.e("LVLDL", "CRC does not match for entry: " + entry.mFileName);
									Log.e("LVLDL", "In file: " + entry.getZipFileName());
									return false;
								}
							}
							finally {
								// The stream is closed even when the CRC check returns or a read
								// throws.
								if (dataInputStream != null)
								{
									dataInputStream.close();
								}
							}
						}
					}
				}
				catch (IOException ioe)
				{
					// String.valueOf keeps a null exception message from breaking the log call.
					Log.e("L_VLDow_nloader", String.valueOf(ioe.getMessage()));
					return false;
				}
			}
			return true;
		}
		return false;
	}

	protected void handleResult(Boolean result)
	{
		// On success the file names, versions and sizes are saved before startGame finishes the
		// activity.
		if (result)
		{
			Log.d("L_VLDow_nloader", "on_post_execute done.");
			activity.saveExpansionFilesInfo();
			activity.startGame();
		}
		else
		{
			// The activity's current downloadState is passed along, so the failure dialog gets its
			// button only if that state is 15.
			APKExpansionFilesDownloaderActivity.callShowProgressDialog(activity, "APK File Validation Failed.", activity.downloadState);
		}
		super.onPostExecute(result);
	}

	protected void handleProgress(DownloadProgressInfo... values)
	{
		// Runs on the UI thread and shows only the first progress record.
		activity.onDownloadProgress(values[0]);
		super.onProgressUpdate(values);
	}

	/**
	 * The cast works because publishProgress receives a DownloadProgressInfo array as its varargs
	 * array.
	 */
	@Override
	protected void onProgressUpdate(Object... values) { handleProgress((DownloadProgressInfo[]) values); }
	@Override
	protected Object doInBackground(Object... params) { return validateFiles(params); }
	@Override
	protected void onPostExecute(Object result) { handleResult((Boolean) result); }
	@Override
	protected void onPreExecute() { super.onPreExecute(); }

}
