/*
 * Runnable that builds the owner's player thumbnails (side 0), then its enemy thumbnails (side 1),
 * from its card lists and layout, then reports its loading step done.
 */
package com.valvirio.battle.view;

import android.content.Context;

class ThumbnailLoadTask implements Runnable {
    final BattleView owner;
    private final Context context;

    ThumbnailLoadTask(BattleView owner, Context context) {
        super();
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        this.owner.playerEffects = CardThumbnail.createThumbnails(this.context, 0, this.owner.playerCards, this.owner.battleDataCsv);
        this.owner.enemyEffects = CardThumbnail.createThumbnails(this.context, 1, this.owner.enemyCards, this.owner.battleDataCsv);
        this.owner.removeLoadingStep();
    }
}
