/*
 * Timer callback that showCard schedules 500 ms after the card appears; it calls onFinished.
 */
package jp.co.bellatix.effect;

class HuntCardVibrateTask implements Runnable {
    final HuntCardEffect effect;

    HuntCardVibrateTask(HuntCardEffect effect) {
        this.effect = effect;
    }

    @Override
    public void run() {
        this.effect.onFinished();
    }
}
