/*
 * Runnable that builds its owning BattleView's window layers from the layout views
 * "player_face_window", "enemy_face_window", "player_card_window" and "enemy_card_window". It also
 * loads the player face image into frontLayer, placed at "player_face_rect", then reports its
 * loading step done.
 */
package com.valvirio.battle.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.valvirio.config.dialog.BitmapLayer;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;

class FaceLoadTask implements Runnable {
    final BattleView owner;

    FaceLoadTask(BattleView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        ImageSubView startIv = (ImageSubView)this.owner.battleDataCsv.createView("player_face_window");
        this.owner.messageLayer = BitmapLayer.createFromSource(startIv, true, false);
        ImageSubView endIv = (ImageSubView)this.owner.battleDataCsv.createView("enemy_face_window");
        this.owner.cutinLayer = BitmapLayer.createFromSource(endIv, true, false);
        this.owner.frontLayer = new BitmapLayer();
        Rect playerFaceRect = this.owner.battleDataCsv.getBounds("player_face_rect");
        // The file name comes from battleSetting; for example, 3 gives "battle_chr3.png".
        String fname = String.format("battle_chr%d.png", Integer.valueOf(this.owner.battleSetting));
        Bitmap face = DownloadManager.loadBitmap(fname);
        this.owner.frontLayer.setImage(face);
        this.owner.frontLayer.setBounds(playerFaceRect);
        ImageSubView cardwIv = (ImageSubView)this.owner.battleDataCsv.createView("player_card_window");
        this.owner.overlayLayer = BitmapLayer.createFromSource(cardwIv, true, false);
        ImageSubView faderIv = (ImageSubView)this.owner.battleDataCsv.createView("enemy_card_window");
        this.owner.fadeLayer = BitmapLayer.createFromSource(faderIv, true, false);
        // This is called last, after every owner field is assigned.
        this.owner.removeLoadingStep();
    }
}
