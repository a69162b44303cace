/*
 * Receives the version check result for SplashView. Passing resumes the splash phase machine;
 * maintenance shows a web page whose closing finishes the activity; an available update or a
 * failure shows a dialog whose OK button opens the store or exits.
 */
package com.valvirio.appupdate;

import com.valvirio.battle.MaintenanceListener;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.StoreInfo;

class VersionCheckListener implements MaintenanceListener {

	final SplashView splash;

	VersionCheckListener(final SplashView v) {
		this.splash = v;
	}

	@Override
	public void onPassed() {
		// Phase 5 starts the resource download on the next tick.
		splash.phase = 5;
	}

	@Override
	public void onMaintenance(String url) {
		// Builds base + path + "/"; base "B/" with path "x" gives "B/x/".
		url = String.format("%s%s/", EnvironmentConfig.getMaintenanceUrl(), url);

		final TitleWebView web = new TitleWebView(splash.getContext()).loadUrl(url);
		web.setTitlewebViewDelegate(new ExitOnCloseDelegate(this));
		splash.addView(web);
	}

	@Override
	public void onUpdateAvailable() {
		final String message;
		if (!StoreInfo.isSqmk()) {
			message = "version_check_error_message";
		} else {
			message = "version_check_error_message_sqmk";
		}
		splash.showDialog("version_check_error_title", message, new OpenStoreClickListener(this));
	}

	@Override
	public void onFailed(final String code) {
		// 0xfa0 is written in decimal, as "4000", into the message placeholder.
		splash.showFormattedDialog("error_dialog_title", "root_view_alert_message", String.valueOf(0xfa0),
				new ExitClickListener(this));
	}
}
