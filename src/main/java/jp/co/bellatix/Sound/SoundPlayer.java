/*
 * Coordinates playback through the one shared SoundPlayer. Bgm requests and stops become tasks
 * that are added to pendingTasks under this object's lock. SoundUpdateThread then moves them into
 * activeTasks and steps them off the caller's thread. Se playback, stopSe and setBgmVolume call
 * the native layer directly on the caller's thread. initialize must run first, because it creates
 * the cache that every path lookup uses.
 */
package jp.co.bellatix.Sound;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.bellatix.view.GlUtils;

public class SoundPlayer {
	private ArrayList pendingTasks = new ArrayList();
	ArrayList activeTasks = new ArrayList();
    /**
     * Native handle of the playing bgm, or -1. BgmPlayTask writes it on the update thread, and
     * stopBgm resets it on the caller's thread.
     */
    int currentBgmHandle;
    private String currentBgm;
    private static final SoundPlayer instance = new SoundPlayer();
    private SoundUpdateThread updateThread;
    private SoundCache cache;
    /**
     * Volume per channel, keyed "se" and "bgm", both 0.1 until set; tasks read it when they play.
     */
    HashMap volumes = new HashMap();
    /**
     * Latest handle per se key, so stopSe reaches only the most recent play of a key. release sets
     * it to null, and clearHandles creates it again.
     */
    private HashMap seHandles;
    
    private SoundPlayer() {
        currentBgmHandle = -1;
        currentBgm = "";
        volumes.put("se", 0.1F);
        volumes.put("bgm", 0.1F);
        seHandles = new HashMap();
    }
    
    public static final SoundPlayer getInstance() {
        return instance;
    }

    private synchronized void enqueue(SoundTask t) {
        if(pendingTasks != null) {
            pendingTasks.add(t);
            if(updateThread != null) updateThread.wakeUp();
        }
    }

    final void processPending() {
        // Only the hand-over from pendingTasks is locked; stepping runs outside the lock, so
        // enqueue is not blocked by native work.
        synchronized(this) {
            Iterator i = pendingTasks.iterator();
            SoundTask soundTask = null;
            while(i.hasNext()) {
                soundTask = (SoundTask)i.next();
                activeTasks.add(soundTask);
            }
            pendingTasks.clear();
        }
        ArrayList list = new ArrayList();
        Iterator i = activeTasks.iterator();
        SoundTask soundTask = null;
        while(i.hasNext()) {
            soundTask = (SoundTask)i.next();
            // Finished tasks are collected and removed after the loop, because removing from
            // activeTasks while iterating over it would throw ConcurrentModificationException.
            if(!soundTask.step()) list.add(soundTask);
        }
        i = list.iterator();
        soundTask = null;
        while(i.hasNext()) {
            soundTask = (SoundTask)i.next();
            activeTasks.remove(soundTask);
        }
    }

    public void initialize() {
        initializeSoundJNI2(APKExpansionFilesDownloaderActivitya.soundInitParam);
        cache = new SoundCache(this);
        updateThread = new SoundUpdateThread(this);
        updateThread.start();
    }

    public void release() {
        releaseSoundJNI2();
        if(seHandles != null) {
            seHandles.clear();
            seHandles = null;
        }
        if(updateThread != null) {
            // Sets the flag the thread checks at the top of its loop, so the thread ends after its
            // current pass.
            updateThread.requestStop();
            updateThread.wakeUp();
            updateThread = null;
        }
    }
    
    public void addSePath(String key, String filePath) {
        cache.sePaths.put(key, filePath);
    }
    
    public void addBgmPath(String key, String filePath) {
        cache.bgmPaths.put(key, filePath);
    }
    
    public void scheduleBgm(String bgmKey) {
        String filePath = cache.getSePath(bgmKey);
        if (filePath != null) {
            // Queues a load-only task so the file is cached ahead of playback; an unknown key is
            // only logged.
            enqueue(new BgmLoadTask(this, cache, filePath));
            return;
        }
        GlUtils.logVerboseWith("SOUND_ERROR", "invalid bgm key=" + bgmKey);
    }
    
    public boolean playBgm(String bgmKey) {
        GlUtils.logInfo("SOUNDPLAYER", "playBgm, bgm_key = " + bgmKey);
        // Asking for the track that is already current returns true and queues nothing. currentBgm
        // changes when the task is queued, not when it plays. Example: calling playBgm("a") twice
        // queues one task, and after stopBgm a third call queues again.
        if (!this.currentBgm.equals(bgmKey)) {
            String filePath = cache.getBgmPath(bgmKey);
            if(filePath != null) {
                currentBgm = bgmKey;
                enqueue(new BgmPlayTask(this, cache, filePath));
            } else {
                GlUtils.logVerboseWith("SOUNDPLAYER", "invalid bgm key=" + bgmKey);
                return false;
            }
        }
        return true;
    }

    public void playSe(String seKey) {
        GlUtils.logInfo("SOUNDPLAYER", "directPlay　se_key=" + seKey);
        String filePath = cache.getSePath(seKey);
        if(filePath == null) {
            GlUtils.logVerboseWith("SOUND_ERROR", "invalid se key=" + seKey);
            return;
        }
        // Cache entries are keyed by resolved path, so the raw path is resolved the same way the
        // tasks resolve it before loading.
        SoundEntry soundEntry = cache.getEntry(ResourceUtil.resolveAssetPath(filePath));
        // Nothing plays unless an earlier task already cached this file; in that case the call
        // returns silently.
        if(soundEntry == null || !soundEntry.isLoaded()) {
            return;
        }
        
        int handle = bindSoundJNI2(soundEntry.soundId);
        seHandles.put(seKey, Integer.valueOf(handle));
        
        GlUtils.logInfo("SOUNDPLAYER", "info = " + soundEntry.soundId + "," + soundEntry.filePath + ",handle=" + handle);
        
        changeVolumeJNI2(handle, ((Float)SoundPlayer.getInstance().volumes.get("se")).floatValue());
        playSoundJNI2(handle, 0);
    }

    public void stopBgm() {
        if(currentBgmHandle != -1) {
            // The handle is copied into the task before the field is reset, so a later playBgm of
            // the same key is accepted at once. Until a queued BgmPlayTask has run, the handle is
            // still -1.
            enqueue(new StopTask(this, cache, currentBgmHandle));
            currentBgmHandle = -1;
            currentBgm = "";
        }
    }
    
    public void stopSe(String seKey) {
        GlUtils.logInfo("SOUNDPLAYER", "directStop　se_key=" + seKey);
        if(seHandles.containsKey(seKey))
            stopSoundJNI2(((Integer)seHandles.get(seKey)).intValue(), 0);
    }

    public void setSeVolume(float value) {
        volumes.put("se", Float.valueOf(value));
    }

    public void setBgmVolume(float value) {
        volumes.put("bgm", Float.valueOf(value));
        if(currentBgmHandle != -1) {
            changeVolumeJNI2(currentBgmHandle, value);
        }
    }

    public void clearHandles() {
        if(seHandles == null) {
            seHandles = new HashMap();
        }
        seHandles.clear();
    }
    
    private native void initializeSoundJNI2(int param);
    final native int bindSoundJNI2(int soundId);
    final native int genSoundJNI2(byte data[]);
    final native int playSoundJNI2(int handle, int mode);
    final native int stopSoundJNI2(int handle, int mode);
    final native int changeVolumeJNI2(int handle, float volume);
    private native void releaseSoundJNI2();
    
    static {
        try
        {
            System.loadLibrary("gc-native-lib");
        }
        catch(Exception e)
        {
        }
    }


}
