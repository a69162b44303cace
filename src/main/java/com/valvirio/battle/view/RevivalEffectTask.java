package com.valvirio.battle.view;

import com.valvirio.battle.effect.BattleCardView;
import jp.co.bellatix.view.GlUtils;

/**
 * Starts the revival effect of a named effect view.
 */
class RevivalEffectTask implements Runnable {
    /**
     * The surface view whose renderer holds the effect view.
     */
    final BattleGLSurfaceView owner;
    /**
     * Name passed to findEffectView; the view found must be a BattleCardView or the cast throws
     * and the failure is logged.
     */
    private final String effectName;
    /**
     * Passed unchanged to the logger as the cause; it is built by the caller, not by this task.
     */
    private final Throwable error;

    /**
     * Constructs the instance.
     *
     * @param owner The surface view whose renderer holds the effect view.
     * @param effectName The name of the effect view.
     * @param error The throwable logged when the effect fails.
     */
    RevivalEffectTask(BattleGLSurfaceView owner, String effectName, Throwable error) {
        this.owner = owner;
        this.effectName = effectName;
        this.error = error;
    }

    /**
     * Starts the effect and logs any failure.
     */
    @Override
    public void run() {
        try {
            // A missing view or one of another type throws here and ends in the catch below.
            BattleCardView card2 = (BattleCardView) ((BattleGLRenderer) owner.getGLRenderer()).findEffectView(effectName);
            card2.fadeIn();
        } catch (Exception ex2) {
            // The message carries the calling method name so the log points at where the task was
            // posted.
            GlUtils.failWith(BattleGLSurfaceView.class.getSimpleName(), "BattleGLSurfaceView.setRevivalEffect() : " + ex2.getMessage(), error);
        }
    }
}
