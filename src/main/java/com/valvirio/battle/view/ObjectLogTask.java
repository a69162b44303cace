/*
 * Runnable that passes the target BattleView to GlUtils.requestGc when it runs.
 */
package com.valvirio.battle.view;

import jp.co.bellatix.view.GlUtils;

class ObjectLogTask implements Runnable {
    final BattleView owner;
    private final BattleView target;

    ObjectLogTask(BattleView owner, BattleView target) {
        super();
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void run() {
        GlUtils.requestGc((Object)this.target);
    }
}
