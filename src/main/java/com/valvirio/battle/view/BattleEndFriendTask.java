package com.valvirio.battle.view;

import com.valvirio.animation.RepeatTimer;
import com.valvirio.battle.effect.BattleResultView;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.effect.overlay.CompletionListener;
import jp.co.bellatix.view.GlUtils;

/**
 * Adds the battle end effect view for a friend battle.
 */
class BattleEndFriendTask implements Runnable {
    /**
     * The surface view whose renderer receives the effect view.
     */
    final BattleGLSurfaceView owner;
    /**
     * Handed to the BattleResultView constructor together with view.
     */
    private final RepeatTimer battleData;
    private final EffectEndListener view;
    private final CompletionListener listener;
    private final TutorialLayout effectData;
    private final boolean useResult;
    /**
     * Passed as the third argument of setEndEffect.
     */
    private final int friendLevel;
    /**
     * Logged as the cause if building or adding the view throws.
     */
    private final Throwable error;

    /**
     * Constructs the instance.
     *
     * @param owner
     *            The surface view whose renderer receives the effect view.
     * @param battleData
     *            The battle data.
     * @param view
     *            The EffectEndListener passed to the effect view.
     * @param listener
     *            The completion listener set on the effect view.
     * @param effectData
     *            The layout data.
     * @param useResult
     *            Flag passed to the effect view.
     * @param friendLevel
     *            The value passed to the effect view.
     * @param error
     *            The throwable logged when the effect fails.
     */
    BattleEndFriendTask(BattleGLSurfaceView owner, RepeatTimer battleData, EffectEndListener view, CompletionListener listener,
            TutorialLayout effectData, boolean useResult, int friendLevel, Throwable error) {
        this.owner = owner;
        this.battleData = battleData;
        this.view = view;
        this.listener = listener;
        this.effectData = effectData;
        this.useResult = useResult;
        this.friendLevel = friendLevel;
        this.error = error;
    }

    /**
     * Builds the effect view and adds it to the renderer, logging any failure.
     */
    @Override
    public void run() {
        try {
            // The listener is assigned before setEndEffect and before the view is added to the
            // renderer.
            BattleResultView view2 = new BattleResultView(battleData, view);
            view2.target = listener;
            view2.setEndEffect(effectData, useResult, friendLevel);
            // Shares the name battle_end_effect_view with the map and colosseum tasks.
            owner.getGLRenderer().addNamedView(view2, "battle_end_effect_view");
        } catch (Exception ex1) {
            // On failure nothing is added; the exception is only logged.
            GlUtils.failWith(BattleGLSurfaceView.class.getSimpleName(),
                    "BattleGLSurfaceView.startBattleEndEffectByFriend() : " + ex1.getMessage(), error);
        }
    }
}
