/*
 * Base unit of queued sound work; SoundPlayer drops a task from activeTasks once its step()
 * returns false.
 */
package jp.co.bellatix.Sound;

class SoundTask {
    final SoundPlayer owner;
    boolean done;
    SoundCache cache;

    SoundTask(SoundPlayer player, SoundCache cache) {
        done = false;
        owner = player;
        done = false;
        this.cache = cache;
    }

    // 1段階処理し、処理が続く場合は true を返す
    boolean step() {
        return false;
    }
}
