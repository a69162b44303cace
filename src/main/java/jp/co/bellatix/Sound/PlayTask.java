/*
 * Loads, binds and plays one se sound across three update passes, then applies the se volume.
 */
package jp.co.bellatix.Sound;

import com.valvirio.animation.ResourceUtil;

class PlayTask extends SoundTask {
    final SoundPlayer owner4;
    String filePath;
    int handle;
    boolean loaded;
    boolean bound;

    PlayTask(SoundPlayer player, SoundCache cache, String filePath) {
        super(player, cache);
        this.filePath = "";
        handle = -1;
        loaded = false;
        bound = false;
        owner4 = player;
        this.filePath = ResourceUtil.resolveAssetPath(filePath);
    }

    /**
     * The first call loads, the second binds, and the third plays and returns false. The two
     * earlier calls return true, so the task stays active and the update thread sleeps 100 ms
     * between stages.
     */
    @Override
    boolean step() {
        if(!loaded) {
            loadFile();
            loaded = true;
        } else if(!bound) {
            bindHandle();
            bound = true;
        } else {
            play();
            return false;
        }
        return true;
    }

    void play() {
        // Stays -1 when bindHandle found no cache entry, and then nothing plays.
        if(handle != -1) {
            owner4.playSoundJNI2(handle, 0);
            owner4.changeVolumeJNI2(handle, ((Float)SoundPlayer.getInstance().volumes.get("se")).floatValue());
        }
    }

    void loadFile() {
        cache.load(filePath);
    }

    void bindHandle() {
        SoundEntry soundEntry = cache.getEntry(filePath);
        if (soundEntry != null) {
            handle = owner4.bindSoundJNI2(soundEntry.soundId);
            return;
        }
    }
}
