/*
 * Battle listener bound to a BattleView. When the renderer is ready, it creates the start effect
 * view, registers it as "battle_start_effect_view", sets up and shows the characters through the
 * owner's effect view, and makes the owner the completion listener. Touch changes are copied into
 * the static defaultBattleFlag, and a skip sets turnState to 9 and playerWon from showPlayerInfo.
 */
package com.valvirio.battle.view;

import com.valvirio.animation.ResourceUtil;

import jp.co.bellatix.gl.BaseGLComponent;
import jp.co.bellatix.view.GlUtils;

class RendererCallback implements BattleListener {
    final BattleView owner;
    private final String battleName;

    RendererCallback(BattleView owner, String battleName) {
        super();
        this.owner = owner;
        this.battleName = battleName;
    }

    @Override
    public void onReady() {
        if(!this.owner.effectRunning) {
            this.owner.effectRunning = true;
        }
        this.owner.startEffectRunner = new BattleStartEffectView2(this.owner.getContext());
        this.owner.effectEngine.addNamedView((BaseGLComponent)this.owner.startEffectRunner, "battle_start_effect_view");
        this.owner.effectView.setupCharacters(this.owner.turnTimer, this.owner.battleDataCsv, this.owner.playerCards, this.owner.enemyCards, this.battleName);
        this.owner.startEffectRunner.setListener(this.owner);
        // Logs the milliseconds elapsed since the static battleStartTime.
        GlUtils.logInfo("CSVLOG", "BattleGLRenderer onSurfaceCreated=" + (System.currentTimeMillis() - BattleView.battleStartTime));
        this.owner.effectView.showCharacter(this.owner.battleDataCsv, ResourceUtil.getViewRect(this.owner), this.owner.skipRequested);
    }

    @Override
    public void onTouchChanged(boolean touched) {
        if(touched) {
            BattleView.defaultBattleFlag = true;
        }
        else {
            BattleView.defaultBattleFlag = false;
        }
    }

    @Override
    public void onSkip() {
        this.owner.turnState = 9;
        this.owner.playerWon = this.owner.showPlayerInfo;
    }
}
