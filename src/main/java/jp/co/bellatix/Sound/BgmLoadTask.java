/*
 * Preloads a track: the path is resolved at construction, and the single step caches it and
 * returns false, so the task is dropped after one pass.
 */
package jp.co.bellatix.Sound;

import com.valvirio.animation.ResourceUtil;

class BgmLoadTask extends SoundTask {
    final SoundPlayer owner3;
    String bgmPath;

    BgmLoadTask(SoundPlayer player, SoundCache cache, String bgmPath) {
        super(player, cache);
        this.bgmPath = "";
        owner3 = player;
        this.bgmPath = ResourceUtil.resolveAssetPath(bgmPath);
    }

    @Override
    boolean step() {
        cache.load(bgmPath);
        return false;
    }
}
