/*
 * Start screen that runs the license check before the expansion-file downloader. onCreate builds
 * the license objects and starts LicenseCheckThread, which calls licenseChecker.start once the
 * controller is online. The controller then calls back onStarted, which opens
 * APKExpansionFilesDownloaderActivity, or onResult, which shows a message and closes on dismissal.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.valvirio.animation.AnalyticsTracker;
import com.valvirio.animation.ResourceDownloader;

import java.util.HashMap;

import jp.co.fentevan.payment.EnvironmentConfig;
import app.main.MainApplication;
import app.request.ItemListRequest;
import app.session.request.ApiRequest;
import app.util.DebugLog;
import app.util.DialogUtils;
import app.expansion.verify.AppInfo;
import app.expansion.verify.LicenseManager;
import app.expansion.verify.SessionCallback;
import app.expansion.verify.SessionController;

/**
 * ライセンス確認後に拡張ファイルのダウンロード画面を起動します。
 */
public class SQMKActivity extends Activity implements SessionCallback {
	/**
	 * Package-visible because LicenseCheckThread reads it. It must be assigned before that thread
	 * starts.
	 */
	SessionController licenseChecker;
	private LicenseManager licenseManager;

	static { APKExpansionFilesDownloaderActivityLoader.init(); }


	@Override
	public void onStarted() {
		DebugLog.debug("SampleActivity.onExecute");
		// Hands over to the downloader screen and finishes, so this screen is not left on the back
		// stack.
		startActivity(new Intent(this, APKExpansionFilesDownloaderActivity.class));
		finish();
	}

	@Override
	public void onResult(ApiRequest result, boolean isForceUpdate) {
		DebugLog.debug("SampleActivity.onError");
		HashMap loadResourceMap = ResourceDownloader.loadResourceMap(getBaseContext());

		String msg = "";
		// Uses the request's own message when there is one. Otherwise it fills the resource
		// template "root_view_alert_message" with ItemListRequest.CODE_LIMIT.
		if (result != null) {
			msg = result.getMessage();
		}
		else {
			String template = (String) loadResourceMap.get("root_view_alert_message");
			msg = String.format(template, Integer.valueOf(ItemListRequest.CODE_LIMIT));
		}

		// The dialog's listener closes this activity.
		DialogUtils.showDialog(this, msg, new ActivityFinisher(this));
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		String sQMKDomain      = EnvironmentConfig.getSqmkDomain(getApplicationContext());
		String sQMKSGroupId    = getResources().getString(R.string.SQMK_SETTINGS_GROUP_ID);
		String sQMKSContentsId = getResources().getString(R.string.SQMK_SETTINGS_CONTENTS_ID);
		String sQMKSBinaryId   = getResources().getString(R.string.SQMK_SETTINGS_BINARY_ID);

		// AppInfo combines the configured domain with three identifiers read from string
		// resources.
		licenseManager = LicenseManager.getInstance(
			this, new AppInfo(this, sQMKDomain, sQMKSGroupId, sQMKSContentsId, sQMKSBinaryId));

		// The controller is created before the thread starts because the thread polls it
		// immediately.
		licenseChecker = new SessionController(this, licenseManager);
		new LicenseCheckThread(this).start();

		MainApplication extra = (MainApplication) getApplication();
		// Registers a ResourceManager in the application's extras under the ResourceDownloader
		// class name, which OriginalApplication.getValue can return.
		extra.putExtra(ResourceDownloader.class.getName(), new ResourceManager());

		AnalyticsTracker.setTrackingEnabledWithConversion(getApplicationContext(),
				false, 0, "YOUR_APP_KEY");

	}
}
