/*
 * Stops the handle captured at construction in one step, which lets stopBgm reset its own field
 * right away.
 */
package jp.co.bellatix.Sound;

class StopTask extends SoundTask {
    final SoundPlayer owner6;
    int handle;

    StopTask(SoundPlayer player, SoundCache cache, int handle) {
        super(player, cache);
        owner6 = player;
        this.handle = handle;
    }

    @Override
    boolean step() {
        owner6.stopSoundJNI2(handle, 0);
        return false;
    }
}
