/*
 * Resolves a name in a fixed order: first the directory index, then an absolute file, then the app
 * assets. load() swaps in a new index from a worker thread, and the index lock keeps lookups
 * consistent while that happens. Reads return the whole file as bytes, or null.
 */
package jp.co.bellatix.view;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;

/**
 * Reads the game's resource files. Names are looked up in the unpacked resource directory indexed
 * by load() (by path relative to it and by file name), then in the application assets. Absolute
 * paths and "file:///android_asset/" paths are read as they are.
 */
public class ResourceLoader {
	private static final String ASSET_PREFIX = "file:///android_asset/";

	private static ResourceLoader instance;

	// name -> file of the resource directory
	private final HashMap<String, File> files = new HashMap<String, File>();

	public static synchronized ResourceLoader getInstance() {
		if (instance == null) {
			instance = new ResourceLoader();
		}
		return instance;
	}

	/**
	 * Indexes dirPath on a worker thread, then reports on the activity's UI thread.
	 */
	public void load(final Activity activity, final String dirPath, final LoadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File dir = new File(dirPath);
				final HashMap<String, File> found = new HashMap<String, File>();
				// Fails when the path is not a directory or when any folder under it cannot be
				// listed.
				final boolean indexed = dir.isDirectory() && index(dir, "", found);
				// The whole index is replaced under the lock, so readers see either the old one or
				// the new one, never a half-filled map. A walk that failed still replaces the old
				// index with what it found.
				synchronized (ResourceLoader.this) {
					files.clear();
					files.putAll(found);
				}
				// The listener always runs on the UI thread, whatever the outcome.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (indexed) {
							listener.onPause();
						} else {
							listener.onStop();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Each file is keyed by its relative path and also by its bare name. The first file found with
	 * a name keeps the bare key, but a top-level file always overwrites it, because its relative
	 * path is the bare name. For example, with "img/a.png" and "a.png", the key "a.png" ends up as
	 * the top-level file.
	 */
	private static boolean index(File dir, String prefix, HashMap<String, File> found) {
		File[] list = dir.listFiles();
		// A null list means the folder could not be read, and that fails the whole walk.
		if (list == null) {
			return false;
		}
		for (File f : list) {
			if (f.isDirectory()) {
				if (!index(f, prefix + f.getName() + "/", found)) {
					return false;
				}
			} else {
				found.put(prefix + f.getName(), f);
				if (!found.containsKey(f.getName())) {
					found.put(f.getName(), f);
				}
			}
		}
		return true;
	}

	/** the name is in the resource directory */
	public synchronized boolean hasResource(String name) {
		return name != null && files.containsKey(name);
	}

	/** the name is in the application assets */
	public boolean isLoadable(String path) {
		if (path == null) {
			return false;
		}
		try {
			// Opens the asset only to see whether it exists, then closes it at once.
			InputStream in = getContext().getAssets().open(stripAssetPrefix(path));
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean exists(String path) {
		if (path == null) {
			return false;
		}
		// Checks the cheapest source first: the index, then an absolute file, then the assets.
		return hasResource(path) || (path.startsWith("/") && new File(path).isFile()) || isLoadable(path);
	}

	/**
	 * An empty ext reads name itself, otherwise name with its extension changed to ext. Returns
	 * null when the file is in none of the places.
	 */
	public byte[] loadBytes(String name, String ext) {
		if (ext != null && ext.length() > 0) {
			name = GlUtils.renameExtension(name, ext);
		}
		return readBytes(name);
	}

	/** the whole file, or null when it is in none of the places */
	public byte[] readBytes(String path) {
		if (path == null) {
			return null;
		}
		try {
			File file;
			synchronized (this) {
				file = files.get(path);
			}
			// Absolute paths not in the index are read directly from disk.
			if (file == null && path.startsWith("/")) {
				file = new File(path);
			}
			InputStream in;
			// Anything else is opened from the assets. A missing asset throws, is logged and gives
			// null.
			if (file != null && file.isFile()) {
				in = new FileInputStream(file);
			} else {
				in = getContext().getAssets().open(stripAssetPrefix(path));
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				return out.toByteArray();
			} finally {
				// The stream is closed even when a read fails.
				in.close();
			}
		} catch (IOException e) {
			GlUtils.logError("ResourceLoader", e);
			return null;
		}
	}

	private static String stripAssetPrefix(String path) {
		return path.startsWith(ASSET_PREFIX) ? path.substring(ASSET_PREFIX.length()) : path;
	}

	private static Context getContext() {
		return RootViewController.getAppContext();
	}
}
