/*
 * Runs from the timer that dismissCard sets, 500 ms after the exit starts, to remove the effect
 * and call HuntScene's onHuntStart.
 */
package jp.co.bellatix.effect;

import jp.co.bellatix.hunt.HuntScene;
import jp.co.bellatix.view.GlUtils;

class HuntCardRemoveTask implements Runnable {
    final HuntCardEffect effect;

    HuntCardRemoveTask(HuntCardEffect effect) {
        this.effect = effect;
    }

    @Override
    public void run() {
        GlUtils.logInfo("GLEffectHuntCardView", "huntCardTimer = b");
        this.effect.removeCard();
        ((HuntScene) this.effect.getRootView2()).onHuntStart();
    }
}
