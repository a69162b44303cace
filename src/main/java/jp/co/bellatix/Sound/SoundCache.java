/*
 * Maps keys to bgm and se file paths and keeps one SoundEntry per resolved asset path, created the
 * first time that path is loaded.
 */
package jp.co.bellatix.Sound;

import java.util.HashMap;

import jp.co.bellatix.view.GlUtils;
import jp.co.bellatix.view.ResourceLoader;

final class SoundCache {

    final SoundPlayer player;
    HashMap bgmPaths;
    HashMap sePaths;
    HashMap entries;

    SoundCache(SoundPlayer player) {
        this.player = player;
        bgmPaths = new HashMap();
        sePaths = new HashMap();
        entries = new HashMap();
    }

    void load(String assetPath) {

        // A path already in entries is skipped, so repeated loads read the file and call
        // genSoundJNI2 only once.
        if(getEntry(assetPath) == null) {
            SoundEntry soundEntry = new SoundEntry(player);
            soundEntry.filePath = new String(assetPath);
            byte data[] = ResourceLoader.getInstance().readBytes(assetPath);
            soundEntry.soundId = player.genSoundJNI2(data);
            GlUtils.logInfo("SOUNDPLAYER", "file_dir=" + assetPath + " sound_id=" + soundEntry.soundId);
            // Keyed by the path exactly as passed, so lookups must use the same resolved form that
            // the tasks and playSe use.
            entries.put(assetPath, soundEntry);
        }
    }

    SoundEntry getEntry(String id) {
        return entries.get(id) == null ? null : (SoundEntry)entries.get(id);
    }
    
    String getBgmPath(String id) {
        return (String)bgmPaths.get(id);
    }

    String getSePath(String id) {
        return (String)sePaths.get(id);
    }

}
