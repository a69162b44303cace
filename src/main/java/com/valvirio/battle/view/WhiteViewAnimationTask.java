package com.valvirio.battle.view;

import com.valvirio.battle.effect.BattleCardView;
import jp.co.bellatix.view.GlUtils;

/**
 * Invokes the flash animation on the card.
 */
class WhiteViewAnimationTask implements Runnable {
    /**
     * The surface view whose renderer holds the effect view.
     */
    final BattleGLSurfaceView owner;
    /**
     * Key for findEffectView; the view must be a BattleCardView to accept flashCard.
     */
    private final String effectName;
    /**
     * Handed unchanged to flashCard as the animation start time.
     */
    private final long startTime;
    private final Throwable error;

    /**
     * Constructs the instance.
     *
     * @param owner
     *            The surface view whose renderer holds the effect view.
     * @param effectName
     *            The key used in the findEffectView method.
     * @param startTime
     *            The start time of the animation.
     * @param error
     *            The throwable logged when the animation fails.
     */
    WhiteViewAnimationTask(BattleGLSurfaceView owner, String effectName, long startTime, Throwable error) {
        this.owner = owner;
        this.effectName = effectName;
        this.startTime = startTime;
        this.error = error;
    }

    /**
     * Executes the animation.
     */
    @Override
    public void run() {
        // Lookup, cast and flash share one try, so any of them failing is only logged.
        try {
            ((BattleCardView) ((BattleGLRenderer) owner.getGLRenderer()).findEffectView(effectName)).flashCard(startTime);
        } catch (Exception ex2) {
            // The log names startWhiteViewAnimation as the source of the work.
            GlUtils.failWith(BattleGLSurfaceView.class.getSimpleName(),
                    "BattleGLSurfaceView.startWhiteViewAnimation() : " + ex2.getMessage(), error);
        }
    }
}
