/*
 * Plays a track as the one current bgm: it stops the previous bgm handle, records its own, starts
 * playback, then replaces the se volume set by the base play with the bgm volume.
 */
package jp.co.bellatix.Sound;

class BgmPlayTask extends PlayTask {
    final SoundPlayer owner5;
    
    public BgmPlayTask(SoundPlayer player, SoundCache cache, String bgmPath) {
        super(player, cache, bgmPath);
        owner5 = player;
    }

    @Override
    void play() {
    	if(owner5.currentBgmHandle != -1)
    		owner5.stopSoundJNI2(owner5.currentBgmHandle, 0);
    	owner5.currentBgmHandle = handle;
        super.play();
        owner5.changeVolumeJNI2(handle, ((Float)SoundPlayer.getInstance().volumes.get("bgm")).floatValue());
    }

}
