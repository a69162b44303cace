/*
 * Checks cached content and downloads updated content files. startUpdate loads the stored
 * name-to-version map from the cache entry "DLList", checks the cached files on worker threads,
 * resets the map when the installed app version is newer, and then asks a GameConnection for the
 * update list. onSelected stores that list and calls downloadNext, which starts one HTTP download
 * for the first entry whose stored version differs. onBytesResponse saves the file and the updated
 * map, then calls downloadNext again, so files arrive one at a time in list order. Failures and
 * cancels go to the listener's onUpdateFailed.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.appupdate.ConnectionState;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;

public class DownloadManager implements ValueCallback, HuntListener {
    static boolean running;
    /**
     * Set true when a download starts; startUpdate resets it to false.
     */
    public boolean busy;
    /**
     * Percentage (0 to 100) of update-list entries passed so far, recomputed by downloadNext.
     */
    public float progress;
    /**
     * Maps each content name to its stored version string, plus the key "AppVersion". DownloadTask
     * threads remove entries from it.
     */
    HashMap versionMap;
    /**
     * Number of DownloadTask threads that have not finished yet. startUpdate increments it and
     * each task decrements it, both under this object's lock.
     */
    volatile int pendingThreads;
    private DownloadListener listener;
    /**
     * Entries from the server response, each a HashMap with the keys "name", "version" and "url".
     */
    private ArrayList updateList;
    /**
     * Index of the entry being downloaded. onBytesResponse reads it to find which entry the
     * response belongs to.
     */
    private int currentIndex;
    /**
     * Taken from the response's "num" value and used as the loop bound in downloadNext.
     */
    private int updateCount;
    private GameConnection request;
    private ZeroHttpRequest downloader;

    static {
        running = false;
    }

    /**
     * These static loaders create a new PatchManager on every call and return its result
     * unchanged.
     */
    public static Bitmap loadScaledBitmap(String fileName, int width, int height) {
        Bitmap res = new PatchManager().loadScaledBitmap(fileName, width, height);

        return res;
    }

    public static Bitmap loadSampledBitmap(String fileName, int width, int height, int sampleSize) {
        Bitmap res = new PatchManager().loadScaledBitmapPrecise(fileName, width, height, sampleSize);

        return res;
    }

    /**
     * Walks from currentIndex and skips entries whose stored version equals the listed one. The
     * first missing or different entry starts a download from the base URL plus the entry's url
     * and stops the walk, leaving currentIndex on that entry. Example: with updateCount 4 and
     * entries 0 and 1 up to date, a download starts at index 2 and progress is 2 * 100 / 4 = 50.
     * The listener's onUpdateFinished runs at the end of every call, whether or not a download
     * started. The method returns false in every case.
     */
    private boolean downloadNext(Context context) {
        while (this.currentIndex < this.updateCount) {

            HashMap updateInfo = (HashMap) this.updateList.get(this.currentIndex);

            String name = (String) updateInfo.get("name");
            String verStr2 = (String) updateInfo.get("version");

            String urlString = String.format("%s%s", new Object[]{ConnectionState.getBaseUrl(), updateInfo.get("url")});

            String verStr = (String) this.versionMap.get(name);

            // Versions are compared as integers, so "03" and "3" match. A non-numeric version
            // throws NumberFormatException.
            if ((verStr == null) || (Integer.parseInt(verStr2) != Integer.parseInt(verStr))) {
                this.busy = true;
                this.downloader = new ZeroHttpRequest().setUrl(urlString, this);
                this.downloader.start();

                break;
            }
            this.currentIndex++;
        }
        // An empty list gives 100 directly instead of the float result of 0/0, which would be NaN.
        if (this.updateCount != 0) {
            this.progress = ((this.currentIndex * 100.0F / this.updateCount));
        } else {
            this.progress = 100.0F;
        }
        // Once every entry is passed, RootViewController.releaseData runs.
        if (this.progress >= 100.0F) {
            RootViewController.releaseData();
        }

        if (this.listener != null) {
            this.listener.onUpdateFinished(this);
        }

        return false;
    }

    public static byte[] loadBytes(String fileName) {
        byte[] res = new PatchManager().loadBytes(fileName);

        return res;
    }

    public static Bitmap loadBitmap(String fileName) {
        Bitmap res = new PatchManager().loadBitmap(fileName);

        return res;
    }

    /**
     * Deletes the whole patch directory, the directory itself included, and then resets the static
     * running flag.
     */
    public void cleanupStaleFiles() {
        String path = new PatchManager().getPatchDir(RootViewController.getAppContext());
        if (path != null) {
            File file = new File(path);

            if (file != null) {
                deleteRecursive(file);
                running = false;
            }
        }
    }

    /**
     * Depth-first: children are deleted before their parent, because File.delete cannot remove a
     * directory that still has entries. listFiles returns null for a plain file, which ends the
     * recursion.
     */
    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Resets the counters, loads and checks the stored version map, resets it if the app version
     * rose, then sends the update request. The wait loop below blocks the calling thread until
     * every check thread has finished.
     */
    public void startUpdate(int contentVer) {

        Context context = RootViewController.getAppContext();

        this.busy = false;

        this.progress = 0.0F;
        this.currentIndex = 0;
        this.updateCount = 0;

        this.pendingThreads = 0;

        PatchManager cache = new PatchManager();

        byte[] context2 = cache.readCacheEntry(context, "DLList").data;

        if (context2 != null) {
            this.versionMap = ResourceUtil.deserializeMap(context2);
            // A copy of the keys without "AppVersion", so that only content names are checked as
            // files.
            ArrayList lists = new ArrayList(this.versionMap.keySet());
            lists.remove("AppVersion");

            Iterator iterator = lists.iterator();

            boolean bool = true;
            while (iterator.hasNext()) {
                String str = (String) iterator.next();

                String fileName = cache.getPatchedName(str);

                // The check threads start only if at least one listed file exists in the patch
                // directory. If none exists, the map stays as loaded.
                if (new File(String.valueOf(cache.getPatchDir(context)) + File.separator + fileName).exists()) {
                    bool = false;
                    break;
                }
            }
            if (!bool) {
                int i = 0;
                // This loop exits at i == size once every DownloadTask has counted pendingThreads
                // back down to 0. The count is volatile and changed under the manager's lock, so the
                // loop sees each task's count and none is lost.
                while (true) {
                    if (i == lists.size()) {
                        if (this.pendingThreads == 0) {
                            break;
                        }
                    } else {
                        synchronized (this) {
                            this.pendingThreads++;
                        }
                        String str = (String) lists.get(i);
                        // One thread per stored name. Each may remove its name from versionMap,
                        // which makes that file download again later.
                        new Thread(new DownloadTask(this, context, str)).start();
                        i++;
                    }
                }
            }
        } else {
            // With no stored list, the map starts empty. It has no AppVersion, so the reset below
            // always runs.
            this.versionMap = null;
            this.versionMap = new HashMap();
        }

        String localAppVerStr = (String) this.versionMap.get("AppVersion");
        // A missing stored AppVersion, or an installed version above it, wipes the map and
        // persists a fresh one holding only contentVer.
        if ((localAppVerStr == null) || (EnvironmentConfig.loadAppVersion(context) > Integer.parseInt(localAppVerStr))) {
            cleanupStaleFiles();
            this.versionMap.clear();
            // The stored AppVersion is contentVer written in decimal, and later runs compare the
            // installed app version against it.
            this.versionMap.put("AppVersion", String.format("%d", new Object[]{Integer.valueOf(contentVer)}));
            cache.writeFileAsync(context, ResourceUtil.serializeMap(this.versionMap), "DLList");
        }

        this.request = null;
        this.request = new GameConnection();

        this.request.requestUpdate(contentVer);

        // The listener is attached before retryOrSave, and the result comes back through
        // onSelected or onCancelled.
        this.request.listener = this;

        GameConnection connection = this.request;

        connection.retryOrSave();
    }

    /**
     * A text response from the downloader is treated as a failure. Only byte responses move the
     * update forward.
     */
    @Override
    public void onStringResponse(ZeroHttpRequest request, String response) {
        if (this.listener != null) {
            this.listener.onUpdateFailed(this);
        }
    }

    @Override
    public void onMapResponse(ZeroHttpRequest request, HashMap headers) {
    }

    /**
     * Uses currentIndex, which downloadNext left on the entry it requested. The file is stored
     * under the entry's url, and the new version is recorded before the map is saved again. When
     * downloadNext runs again, this entry's version now matches, so the walk moves past it. A null
     * or empty body reports a failure and stops the chain with currentIndex unchanged.
     */
    @Override
    public void onBytesResponse(ZeroHttpRequest request, byte[] response) {
        Context context = RootViewController.getAppContext();

        HashMap updateInfo = (HashMap) this.updateList.get(this.currentIndex);

        String name = (String) updateInfo.get("name");
        String verString = (String) updateInfo.get("version");
        String fileName = (String) updateInfo.get("url");

        if ((response != null) && (response.length > 0)) {
            PatchManager cache = new PatchManager();

            if (name.indexOf(".csv") > 0) {
                cache.writeFileAsync(context, response, fileName);
            } else {
                cache.writeFileAsync(context, response, fileName);
            }

            this.versionMap.put(name, verString);

            byte[] versionMapData = ResourceUtil.serializeMap(this.versionMap);

            // If serialization returns null, neither the map nor the patch value is saved, but the
            // next download still starts.
            if (versionMapData != null) {
                cache.writeFileAsync(context, versionMapData, "DLList");

                cache.savePatchValue(name, fileName);
            }

            downloadNext(context);
        } else if (this.listener != null) {
            this.listener.onUpdateFailed(this);
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * With no response data the count is 0 and the list is null, so downloadNext goes straight to
     * 100 percent. updateCount comes from "num" rather than the list's size, and downloadNext
     * indexes the list up to it, so the two must agree.
     */
    @Override
    public void onSelected(GameConnection connection) {
        HashMap responseData = connection.responseData;

        if (responseData == null) {
            this.updateCount = 0;
            this.updateList = null;
        } else {
            String str = (String) responseData.get("num");
            this.updateCount = Integer.parseInt(str);
            this.updateList = ((ArrayList) responseData.get("update"));
        }

        downloadNext(RootViewController.getAppContext());
    }

    @Override
    public void onCancelled(GameConnection connection) {
        if (this.listener != null)
            this.listener.onUpdateFailed(this);
    }
}
