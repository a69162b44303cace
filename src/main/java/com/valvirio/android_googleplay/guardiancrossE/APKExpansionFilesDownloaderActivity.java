/*
 * Drives the expansion-file screen. onCreate builds a progress dialog and a 10-second watchdog
 * timer. It then either checks files already on disk or asks the downloader library to start its
 * service, with a pending intent back to this activity. The service reports through
 * onDownloadStateChanged and onDownloadProgress, which swap and update the dialog. A completed
 * download fills the static downloadInfos table and starts ValidationTask, which on success calls
 * saveExpansionFilesInfo and then startGame. The client stub must be created before onStart
 * connects it, and onServiceConnected keeps the service proxy that the dialog listeners use.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloadInfo;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;
import com.google.android.vending.expansion.downloader.main.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.main.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.main.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.main.Helpers;
import com.google.android.vending.expansion.downloader.main.IDownloaderClient;
import com.google.android.vending.expansion.downloader.main.IDownloaderService;
import com.google.android.vending.expansion.downloader.main.IStub;

import java.util.Iterator;
import java.util.Timer;

import jp.co.fentevan.payment.DoDAppDelegate;

public class APKExpansionFilesDownloaderActivity extends Activity implements IDownloaderClient
{
	/**
	 * Last state seen by updateStatusText, starting at 0. ValidationTask reads it when it shows
	 * its failure dialog.
	 */
	int downloadState              /* package */;
	IStub downloaderClientStub /* package */;
	IDownloaderService downloaderService /* package */;
	/**
	 * Set only in onDestroy. ValidationTask polls it so it can stop reading entries once the
	 * screen is gone.
	 */
	boolean isDestroyed             /* package */;
	/**
	 * Becomes true on state 4. It decides whether the progress bar is indeterminate, and
	 * ServerErrorRunnable skips its error dialog while it is true.
	 */
	boolean isLoaded                /* package */ = false;
	ProgressDialog progressDialog   /* package */;
	/**
	 * Never reset, so each activity instance schedules the watchdog at most once.
	 */
	private boolean downloadTimerStarted;
	private Timer downloadTimer            = new Timer(false);
	/**
	 * Static, so it outlives a single activity instance within the process. It is null until
	 * populateExpansionFiles runs, and a slot stays null for a download whose status was not 200.
	 */
	static DownloadFileInfo[] downloadInfos;

	static
	{
		APKExpansionFilesDownloaderActivityLoader.init();
		downloadInfos = null;
	}


	/**
	 * 拡張ファイル名を受け取り、ファイルバージョン情報を取得して返します。
	 *
	 * @param fileName 拡張ファイル名
	 * @param isMain メインファイルかどうか
	 * @return ファイルバージョン番号
	 */
	private final int parseFileVersion(String fileName, boolean isMain)
	{
		// Skips the 5-character "main." or 6-character "patch." prefix. For "main.3.pkg.obb" the
		// rest is "3.pkg.obb", the first dot is at index 1, and the result is 3. A name with no
		// further dot gives 0, and a non-numeric part throws NumberFormatException.
		String substring = fileName.substring(isMain ? 5 : 6);
		int indexOf = substring.indexOf(".");
		if (-1 != indexOf)
		{
			return Integer.valueOf(substring.substring(0, indexOf)).intValue();
		}
		return 0;
	}

	/**
	 * Static entry point that lets ValidationTask reach the private dialog method.
	 */
	static void callShowProgressDialog(APKExpansionFilesDownloaderActivity activity, String message, int downloadState)
	{
		activity.showProgressDialog(message, downloadState);
	}

	private final void showProgressDialog(String message, int downloadState)
	{
		// Stops the watchdog so that its server-error dialog cannot replace this message later.
		cancelDownloadTimer();

		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Only state 15 gets a button. It is labelled Cancel but runs startGame through
		// StartGameListener. Every other state leaves a dialog that cannot be dismissed.
		if (downloadState == 15)
		{
			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new StartGameListener(this));
		}
		progressDialog.show();
	}

	private void updateStatusText(int downloadState)
	{
		// Repeated states are ignored. Because this runs before the switch in
		// onDownloadStateChanged, the value stored here is the one that showProgressDialog later
		// receives.
		if (this.downloadState != downloadState)
		{
			this.downloadState = downloadState;
			String string = getString(Helpers.getDownloaderStringResourceIDFromState(downloadState));
			if (progressDialog != null)
			{
				progressDialog.setMessage(string);
			}
		}
	}

	private final void showWifiDialog(int downloadState)
	{
		String message = "";
		// Only states 9 and 8 have text. Any other value would show an empty message.
		if (downloadState == 9)
		{
			message = "Wi-Fi not detected. Commencing download via current mobile connection.";
		}
		else if (downloadState == 8)
		{
			message = "Wi-Fi is disabled. Commencing download via current mobile connection.";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		// OK resumes the download over the mobile connection through the service proxy. Cancel
		// only finishes the activity.
		builder.setPositiveButton("OK", new RetryDownloadListener(this));
		builder.setNegativeButton("Cancel", new CancelExitListener(this));
		builder.setCancelable(false);
		builder.create().show();
	}

	private final void populateExpansionFiles()
	{
		// Reads the download records kept by the downloader library, one per expansion file.
		DownloadInfo[] downloads = DownloadsDB.getDB(getApplicationContext()).getDownloads();
		if (downloads == null)
		{
			Log.w("L_VLDow_nloader", "downloaded expansion files not found.");
		}
		else
		{
			downloadInfos = new DownloadFileInfo[downloads.length];
			for (int i = 0; i < downloads.length; i++)
			{
				DownloadInfo info = downloads[i];
				// A record whose status is not 200 leaves its slot null, which later makes
				// expansionFilesDelivered and ValidationTask fail.
				if (info.mStatus != 200)
				{
					Log.e("L_VLDow_nloader", "DownloadInfo.mStatus is not success.");
				}
				else
				{
					// Any name that does not start with "main." is parsed as a patch name.
					boolean isMain = info.mFileName.indexOf("main.") == 0;
					int parseFileVersion = parseFileVersion(info.mFileName, isMain);
					downloadInfos[i] = new DownloadFileInfo(isMain, parseFileVersion, info.mTotalBytes, info.mFileName);
				}
			}
		}
	}

	private void initializeDownloadUI()
	{
		boolean z = false;
		Log.d("L_VLDow_nloader", "initializeDownloadUI");
		// The stub is created only once, so a second call from onCreate reuses it.
		if (this.downloaderClientStub == null)
		{
			this.downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, APKExpansionFilesDownloaderService.class);
			Log.d("L_VLDow_nloader", "mDownloaderClientStubIsCreated.");
		}
		setContentView(R.layout.main);
		// The dialog is built only when none exists. Its maximum is 0 until progress arrives, and
		// it stays indeterminate until isLoaded is set. Its Cancel button disconnects the stub and
		// exits.
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("Please Wait");
			progressDialog.setMessage("Loading data..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.setMax(0);
			progressDialog.setProgress(0);
			if (!isLoaded)
			{
				z = true;
			}
			progressDialog.setIndeterminate(z);
			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new UnbindAndExitListener(this));
			progressDialog.show();
			Log.d("L_VLDow_nloader", "createCancelBtn");
		}
		setDownloadTimer();
	}

	private void setDownloadTimer()
	{
		if (!downloadTimerStarted)
		{
			Log.d("L_VLDow_nloader", "setDownloadTimer");
			Handler handler = new Handler();
			this.downloadTimer = new Timer(false);
			// Fires after 10000 ms. The Handler is made on the calling UI thread, so
			// ServerErrorRunnable runs there.
			this.downloadTimer.schedule(new DownloadTimerTask(this, handler), 10000);
			downloadTimerStarted = true;
		}
	}

	private void cancelDownloadTimer()
	{
		if (this.downloadTimer != null)
		{
			this.downloadTimer.cancel();
			this.downloadTimer.purge();
			this.downloadTimer = null;
		}
	}

	/* package */final synchronized void startGame()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Launches the game screen and closes this one, so going back does not return to the
		// downloader.
		startActivity(new Intent(this, DoDAppDelegate.class));
		Log.d("L_VLDow_nloader", "invkGameActivity");
		finish();
	}

	/* package */final synchronized void saveExpansionFilesInfo()
	{
		SharedPreferences.Editor edit = getSharedPreferences("expansionFilesName", MODE_PRIVATE).edit();
		DownloadInfo[] downloads = DownloadsDB.getDB(getApplicationContext()).getDownloads();
		// If getDownloads returns more than one main or patch record, the last one written under
		// each key wins.
		for (int i = 0; i != downloads.length; i++)
		{
			DownloadInfo info = downloads[i];
			String str = info.mFileName;
			if (str.indexOf("main.") == 0)
			{
				edit.putString("main_file_name", info.mFileName);
				edit.putInt("main_file_version", parseFileVersion(str, true));
				edit.putLong("main_file_size", info.mTotalBytes);
			}
			else if (str.indexOf("patch.") == 0)
			{
				edit.putString("patch_file_name", info.mFileName);
				edit.putInt("patch_file_version", parseFileVersion(str, false));
				edit.putLong("patch_file_size", info.mTotalBytes);
			}
		}
		// commit writes synchronously, so the values are stored before startGame runs.
		edit.commit();
		Log.d("L_VLDow_nloader", "saveExpansionFilesInfo is done.");
	}

	@Override
	public void onDownloadStateChanged(int newState)
	{
		boolean z = false;
		Log.d("L_VLDow_nloader", "on_DownloadStateChanged ".concat(String.valueOf(newState)));
		// Runs before the switch so that downloadState already holds newState in the cases below.
		updateStatusText(newState);
		switch (newState)
		{
			case 4:
				// isLoaded is set before the check below, so the replacement dialog is determinate
				// and shows the byte counts from onDownloadProgress. It has no Cancel button, and
				// stopping the timer prevents the 10-second error dialog.
				isLoaded = true;
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = new ProgressDialog(this);
					progressDialog.setTitle("Please Wait");
					progressDialog.setMessage("Loading data..");
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setCancelable(false);
					progressDialog.setMax(0);
					progressDialog.setProgress(0);
					if (!isLoaded)
					{
						z = true;
					}
					progressDialog.setIndeterminate(z);
					progressDialog.show();
					cancelDownloadTimer();
				}
				break;
			case 5:
				// Builds the file table from the library's records and then verifies the ZIP files
				// in the background.
				populateExpansionFiles();
				validateXAPKZipFiles();
				break;
			case 8:
			case 9:
				showWifiDialog(newState);
				break;
			case 15:
				// downloadState now equals 15, so showProgressDialog adds its button. Cases 16, 18
				// and 19 get no button.
				showProgressDialog(getString(Helpers.getDownloaderStringResourceIDFromState(newState)), downloadState);
				break;
			case 16:
			case 18:
			case 19:
				showProgressDialog(getString(Helpers.getDownloaderStringResourceIDFromState(newState)), downloadState);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		// Converts to MiB by dividing by 1048576 (2^20) before the int cast. 52428800 bytes shows
		// as 50, and anything under 1 MiB shows as 0.
		int now  = (int) (progress.mOverallProgress / 1048576L); // 現在のダウンロード容量
		int max = (int) (progress.mOverallTotal / 1048576L); // APKファイル容量
		Log.d("L_VLDow_nloader", "onDownloadProgress:now " + now + " max " + max);

		if (progressDialog != null)
		{
			progressDialog.setMax(max);
			progressDialog.setProgress(now);
		}
	}

	boolean expansionFilesDelivered()
	{
		boolean z = false;
		Log.d("L_VLDow_nloader", "expansionFilesDelivered");
		// Returns false when the table is null, when any slot is null, or when any file is missing
		// or has the wrong size. It returns true only if every entry checks out; an empty table
		// also gives true.
		if (downloadInfos != null)
		{
			DownloadFileInfo[] downloadFileInfoArr = downloadInfos;
			int length = downloadFileInfoArr.length;
			int i = 0;
			while (i < length)
			{
				DownloadFileInfo downloadFileInfo = downloadFileInfoArr[i];
				if (downloadFileInfo == null || !Helpers.doesFileExist(this, Helpers.getExpansionAPKFileName(this, downloadFileInfo.isMain, downloadFileInfo.fileVersion), downloadFileInfo.fileSize, false))
				{
					return z;
				}
				i++;
			}
			return true;
		}
		return z;
	}



	/**
	 * 拡張APKのZIPファイルの整合性(CRC)を確認します。
	 */
	void validateXAPKZipFiles()
	{
		Log.d("L_VLDow_nloader", "validateXAPKZipFiles");
		// The argument is ignored by ValidationTask. The work runs off the UI thread and reports
		// back through onProgressUpdate and onPostExecute.
		new ValidationTask(this).execute(new Object());
	}

	@Override
	public void onServiceConnected(Messenger m)
	{
		Log.d("L_VLDow_nloader", "onServiceConnected");
		this.downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
		// Hands the service this client's messenger so it can send state and progress callbacks.
		// This relies on the stub that initializeDownloadUI created.
		this.downloaderService.onClientUpdated(this.downloaderClientStub.getMessenger());
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		initializeDownloadUI();
		if (!expansionFilesDelivered())
		{
			try
			{
				Log.d(getClass().getSimpleName(), "expansionFilesDelivered return false.");
				Intent intent = getIntent();
				// Rebuilds an intent for this activity with the launch action and categories, so
				// the library's pending intent reopens this screen.
				Intent intent2 = new Intent(this, getClass());
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.setAction(intent.getAction());
				if (intent.getCategories() != null)
				{
					Iterator<String> it = intent.getCategories().iterator();
					while (it.hasNext())
					{
						intent2.addCategory(it.next());
					}
				}
				// PendingIntent.FLAG_UPDATE_CURRENT replaces the extras of any existing pending
				// intent with the same identity.
				int startDownloadServiceIfRequired = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT), APKExpansionFilesDownloaderService.class);
				Log.d("L_VLDow_nloader", "startDownloadServiceIfRequired : startResult=" + startDownloadServiceIfRequired);
				// A nonzero code means the service is downloading, so only the UI is refreshed.
				// Zero means the library found nothing to fetch, so the files are checked
				// directly.
				if (startDownloadServiceIfRequired != 0)
				{
					initializeDownloadUI();
				}
				else
				{
					populateExpansionFiles();
					validateXAPKZipFiles();
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Log.e("L_VLDow_nloader", "Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}
		}
		else
		{
			// The files are already on disk with the right sizes, so only their CRCs are checked.
			validateXAPKZipFiles();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Set first so that a running ValidationTask sees it on its next chunk.
		isDestroyed = true;
		cancelDownloadTimer();
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		Log.d("L_VLDow_nloader", "onStart");
		if (this.downloaderClientStub != null)
		{
			// Reconnects the client so the service can resume sending callbacks. onStop
			// disconnects it again.
			this.downloaderClientStub.connect(this);
			Log.d("L_VLDow_nloader", "connect is done.");
		}
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		Log.d("L_VLDow_nloader", "onStop");
		if (this.downloaderClientStub != null)
		{
			this.downloaderClientStub.disconnect(this);
		}
		super.onStop();
	}
}
