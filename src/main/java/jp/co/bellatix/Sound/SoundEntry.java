/*
 * Pairs a resolved asset path with its native sound id; -1 means no id yet.
 */
package jp.co.bellatix.Sound;

final class SoundEntry {
    final SoundPlayer owner;
    String filePath;
    int soundId;

    SoundEntry(SoundPlayer player) {
        filePath = "";
        soundId = -1;
        owner = player;
    }

    boolean isLoaded() {
        return soundId != -1;
    }
}
