/*
 * Runnable that prepares the battle background for its owning BattleView. It allocates a
 * full-screen ARGB_8888 bitmap into battleBitmap and builds titleLayer from the layout's "bg"
 * view, then reports its loading step done.
 */
package com.valvirio.battle.view;

import android.graphics.Bitmap;

import com.valvirio.config.dialog.BitmapLayer;
import com.valvirio.config.dialog.ImageSubView;

import jp.co.fentevan.payment.RootViewController;

class BackgroundLoadTask implements Runnable {
    final BattleView owner;

    BackgroundLoadTask(BattleView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.battleBitmap = Bitmap.createBitmap(RootViewController.getScreenRect().width(), RootViewController.getScreenRect().height(), Bitmap.Config.ARGB_8888);
        ImageSubView view = (ImageSubView)this.owner.battleDataCsv.createView("bg");
        this.owner.titleLayer = BitmapLayer.createFromSource(view, true, false);
        // This runs last, so both fields are assigned before the owner sees this step removed.
        this.owner.removeLoadingStep();
    }
}
