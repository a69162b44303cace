/*
 * Stand-in for the sound engine of the native library "gc-native-lib" behind
 * jp.co.bellatix.Sound.SoundPlayer, which does not exist here: a Robolectric shadow (listed in
 * robolectric.properties) that gives its *JNI2 methods a Java body. It plays nothing; it keeps the
 * table the callers rely on:
 * - genSoundJNI2(data) keeps the file's bytes undecoded and returns a new sound id (-1 when there
 *   are no bytes, so the entry stays "not loaded");
 * - bindSoundJNI2(soundId) returns a new playback handle for a known sound id, else -1;
 * - playSoundJNI2 / stopSoundJNI2 / changeVolumeJNI2 set the handle's playing flag and volume and
 *   return 0 (-1 for an unknown handle); initializeSoundJNI2 and releaseSoundJNI2 empty the tables.
 * isPlaying() and getVolume() let a test read a handle's state.
 * The class is named by className, so this file compiles without it.
 */
package standin.nativelib;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "jp.co.bellatix.Sound.SoundPlayer")
public class ShadowSoundPlayer {
    private final HashMap<Integer, byte[]> sounds = new HashMap<>();
    private final HashMap<Integer, Boolean> playing = new HashMap<>();
    private final HashMap<Integer, Float> volumes = new HashMap<>();
    private int lastSoundId = 0;
    private int lastHandle = 0;

    @Implementation
    protected synchronized void initializeSoundJNI2(int param) {
        clear();
    }

    @Implementation
    protected synchronized int genSoundJNI2(byte[] data) {
        if (data == null || data.length == 0) return -1;
        lastSoundId++;
        sounds.put(lastSoundId, data);
        return lastSoundId;
    }

    @Implementation
    protected synchronized int bindSoundJNI2(int soundId) {
        if (!sounds.containsKey(soundId)) return -1;
        lastHandle++;
        playing.put(lastHandle, false);
        volumes.put(lastHandle, 1.0f);
        return lastHandle;
    }

    @Implementation
    protected synchronized int playSoundJNI2(int handle, int mode) {
        if (!playing.containsKey(handle)) return -1;
        playing.put(handle, true);
        return 0;
    }

    @Implementation
    protected synchronized int stopSoundJNI2(int handle, int mode) {
        if (!playing.containsKey(handle)) return -1;
        playing.put(handle, false);
        return 0;
    }

    @Implementation
    protected synchronized int changeVolumeJNI2(int handle, float volume) {
        if (!volumes.containsKey(handle)) return -1;
        volumes.put(handle, volume);
        return 0;
    }

    @Implementation
    protected synchronized void releaseSoundJNI2() {
        clear();
    }

    public synchronized boolean isPlaying(int handle) {
        return Boolean.TRUE.equals(playing.get(handle));
    }

    public synchronized float getVolume(int handle) {
        Float volume = volumes.get(handle);
        return volume == null ? 0f : volume;
    }

    private void clear() {
        sounds.clear();
        playing.clear();
        volumes.clear();
    }
}
