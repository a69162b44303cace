package com.valvirio.config.dialog;

/**
 * The application object implements this to store the point balance, the update URL and the
 * store URL.
 */
public interface PortalBridge {
	int getPoints();
	void setPoints(int setPoint);
	String getUpdateUrl();
	String getStoreUrl();
	boolean isReady();
	String getLabel();
	Object getValue(String key);
}
