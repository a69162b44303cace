package com.valvirio.battle.view;

import com.valvirio.animation.RepeatTimer;
import com.valvirio.battle.effect.ColosseumResultView;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.effect.overlay.CompletionListener;
import jp.co.bellatix.view.GlUtils;

import java.util.HashMap;

/**
 * Adds the battle end effect view for a colosseum battle.
 */
class BattleEndColloseumTask implements Runnable {
    /**
     * The surface view whose renderer receives the effect view.
     */
    final BattleGLSurfaceView owner;
    /**
     * Handed to the ColosseumResultView constructor together with view.
     */
    private final RepeatTimer battleData;
    private final EffectEndListener view;
    private final CompletionListener listener;
    private final TutorialLayout effectData;
    private final boolean useResult;
    private final String colloseumName;
    /**
     * Raw map handed unchanged to buildResultLayout.
     */
    private final HashMap params;
    /**
     * Logged as the cause if building or adding the view throws.
     */
    private final Throwable error;

    /**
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
     * @param colloseumName
     *            The colloseum name.
     * @param params
     *            The parameter set.
     * @param error
     *            The throwable logged when the effect fails.
     */
    BattleEndColloseumTask(BattleGLSurfaceView owner, RepeatTimer battleData, EffectEndListener view, CompletionListener listener,
            TutorialLayout effectData, boolean useResult, String colloseumName, HashMap params, Throwable error) {
        this.owner = owner;
        this.battleData = battleData;
        this.view = view;
        this.listener = listener;
        this.effectData = effectData;
        this.useResult = useResult;
        this.colloseumName = colloseumName;
        this.params = params;
        this.error = error;
    }

    /**
     * Builds the effect view and adds it to the renderer, logging any failure.
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            // The listener is assigned before the layout is built and before the view reaches the
            // renderer.
            ColosseumResultView view2 = new ColosseumResultView(battleData, view);
            view2.target = listener;
            view2.buildResultLayout(effectData, useResult, colloseumName, params);
            // Same name as the map and friend end views, so the renderer sees one end effect key
            // whichever battle type ran.
            owner.getGLRenderer().addNamedView(view2, "battle_end_effect_view");
        } catch (Exception ex1) {
            // Failure means no end view is added; it is only logged with the colosseum method
            // name.
            GlUtils.failWith(BattleGLSurfaceView.class.getSimpleName(),
                    "BattleGLSurfaceView.startBattleEndEffectByColloseum() : " + ex1.getMessage(), error);
        }
    }
}
