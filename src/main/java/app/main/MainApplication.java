/*
 * Android application object that keeps a session reference and a map of named extras, which
 * callers store and read by name. Building it configures the debug log, and terminating it asks
 * the resource downloader to delete pending files.
 */
package app.main;

import android.app.Application;

import app.expansion.verify.ResourceDownloader;
import app.expansion.verify.SessionController;
import app.util.DebugLog;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.HashMap;
import java.util.Map;

public class MainApplication extends Application {
	private SessionController session;
    /**
     * Raw map keyed by name; putExtra replaces any earlier value stored under the same name, and
     * getExtra returns null for a name never stored.
     */
    private Map extras;

	public MainApplication() {
		DebugLog.configure("net.sqexm.lib", false);
	
		extras = new HashMap();
	
	}

	public static void logError(Object account, Exception e) {
	
	}

	public void setSession(SessionController session) {
		this.session = session;
		
	}
	public void putExtra(String name, Object value) {
		extras.put(name, value);
		
	}
	public Object getExtra(String name) {
		return extras.get(name);
		
	}
	@Override
	public void onTerminate() {
		ResourceDownloader.deletePendingFiles();
		
	}
	

	static {
		// Runs once when the class is loaded, before any instance is constructed.
		APKExpansionFilesDownloaderActivitya.initialize();
	}

}
