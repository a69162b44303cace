package com.valvirio.battle.view;

import com.valvirio.battle.effect.BattleCardView;
import jp.co.bellatix.view.GlUtils;

/**
 * Plays the block damage effect on a named effect view.
 */
class BlockDamageEffectTask implements Runnable {
    /**
     * The surface view whose renderer holds the effect view.
     */
    final BattleGLSurfaceView owner;
    /**
     * Key used to look up the target view; the view must be a BattleCardView.
     */
    private final String effectName;
    /**
     * Passed through unchanged to playBlockDamageEffect together with the position.
     */
    private final long startTime;
    private final float positionX;
    private final float positionY;
    /**
     * Logged as the cause when the lookup, the cast or the effect call throws.
     */
    private final Throwable error;

    /**
     * Constructs the instance.
     *
     * @param owner
     *            The surface view whose renderer holds the effect view.
     * @param effectName
     *            The name of the view to playBlockDamageEffect.
     * @param startTime
     *            The start time of the effect.
     * @param positionX
     *            The X position of the effect.
     * @param positionY
     *            The Y position of the effect.
     * @param error
     *            The throwable logged when the effect fails.
     */
    BlockDamageEffectTask(BattleGLSurfaceView owner, String effectName, long startTime, float positionX, float positionY,
            Throwable error) {
        this.owner = owner;
        this.effectName = effectName;
        this.startTime = startTime;
        this.positionX = positionX;
        this.positionY = positionY;
        this.error = error;
    }

    /**
     * Plays the effect and logs any failure.
     */
    @Override
    public void run() {
        // Any exception from lookup, cast or playback is caught and logged, so a failed effect
        // never ends the thread running this task.
        try {
            ((BattleCardView) ((BattleGLRenderer) owner.getGLRenderer()).findEffectView(effectName)).playBlockDamageEffect(startTime, positionX,
                    positionY);
        } catch (Exception ex2) {
            // The message names setBlockDamageEffect so the log shows which call posted the task.
            GlUtils.failWith(BattleGLSurfaceView.class.getSimpleName(),
                    "BattleGLSurfaceView.setBlockDamageEffect() : " + ex2.getMessage(), error);
        }
    }
}
