package com.valvirio.battle.view;

import com.valvirio.animation.RepeatTimer;
import com.valvirio.battle.effect.BattleResultView2;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.effect.overlay.CompletionListener;
import jp.co.bellatix.view.GlUtils;

import java.util.HashMap;

/**
 * Adds the battle end effect view for a map battle.
 */
class BattleEndMapTask implements Runnable {
    /**
     * The surface view whose renderer receives the effect view.
     */
    final BattleGLSurfaceView owner;
    /**
     * Handed to the BattleResultView2 constructor together with view.
     */
    private final RepeatTimer battleData;
    private final EffectEndListener view;
    private final CompletionListener listener;
    private final TutorialLayout effectData;
    private final boolean useResult;
    /**
     * Raw map handed unchanged to setEndEffect.
     */
    private final HashMap params;
    private final int mapId;
    private final boolean isFriend;
    private final boolean isRetire;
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
     * @param params
     *            The parameter set.
     * @param mapId
     *            The map ID.
     * @param isFriend
     *            Flag passed to the effect view.
     * @param isRetire
     *            Flag passed to the effect view.
     * @param error
     *            The throwable logged when the effect fails.
     */
    BattleEndMapTask(BattleGLSurfaceView owner, RepeatTimer battleData, EffectEndListener view, CompletionListener listener,
            TutorialLayout effectData, boolean useResult, HashMap params, int mapId, boolean isFriend, boolean isRetire,
            Throwable error) {
        this.owner = owner;
        this.battleData = battleData;
        this.view = view;
        this.listener = listener;
        this.effectData = effectData;
        this.useResult = useResult;
        this.params = params;
        this.mapId = mapId;
        this.isFriend = isFriend;
        this.isRetire = isRetire;
        this.error = error;
    }

    /**
     * Builds the effect view and adds it to the renderer, logging any failure.
     */
    @Override
    public void run() {
        try {
            // The listener is set before setEndEffect, so it is already present while the effect
            // is built.
            BattleResultView2 view3 = new BattleResultView2(battleData, view);
            view3.target = listener;
            view3.setEndEffect(effectData, useResult, params, mapId, isFriend, isRetire);
            // The fixed name is shared with the colosseum and friend tasks, so all three end
            // effects are added under the same key.
            owner.getGLRenderer().addNamedView(view3, "battle_end_effect_view");
        } catch (Exception ex1) {
            // Any failure leaves no end view added and is only logged.
            GlUtils.failWith(BattleGLSurfaceView.class.getSimpleName(),
                    "BattleGLSurfaceView.startBattleEndEffectByMap() : " + ex1.getMessage(), error);
        }
    }
}
