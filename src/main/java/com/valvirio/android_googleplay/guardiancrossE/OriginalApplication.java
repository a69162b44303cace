/*
 * Application class that answers PortalBridge queries. getValue reads the extras stored by
 * MainApplication, such as the ResourceManager that SQMKActivity registers. The other methods
 * return fixed values: null, -1 or false, and setPoints ignores its argument.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import com.valvirio.config.dialog.PortalBridge;

import app.main.MainApplication;

public class OriginalApplication extends MainApplication implements PortalBridge
{
	static { APKExpansionFilesDownloaderActivityLoader.init(); }


	@Override
	public Object getValue(String key) {
		return getExtra(key);
	}
	@Override
	public String getUpdateUrl() {
		return null;
	}
	@Override
	public String getStoreUrl() {
		return null;
	}
	@Override
	public int getPoints() {
		return -1;
	}
	@Override
	public void setPoints(int points) {
	}
	@Override
	public boolean isReady() {
		return false;
	}
	@Override
	public String getLabel() {
		return null;
	}
}
