/*
 * Runnable that loads the enemy face from "battle_chr<battleMode>.png", mirrors it into
 * statusLayer placed at "enemy_face_rect", and builds the two name text layers. The player's name
 * comes from the saved Base64 "CorpsName" value and the enemy's from battleKey; then the task
 * reports its loading step done.
 */
package com.valvirio.battle.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Base64;
import android.widget.TextView;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.BitmapLayer;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.TextLayer;

class NameLoadTask implements Runnable {
    final BattleView owner;

    NameLoadTask(BattleView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        Rect enemyFaceRect = this.owner.battleDataCsv.getBounds("enemy_face_rect");
        String fname = String.format("battle_chr%d.png", Integer.valueOf(this.owner.battleMode));
        Bitmap face = DownloadManager.loadBitmap(fname);
        Matrix matrix = new Matrix();
        // Scaling x by -1 flips the image left to right; createBitmap applies the flip with
        // filtering and returns a new bitmap of the same size.
        matrix.postScale(-1.f, 1.f);
        face = Bitmap.createBitmap(face, 0, 0, face.getWidth(), face.getHeight(), matrix, true);
        this.owner.statusLayer = new BitmapLayer();
        this.owner.statusLayer.setImage(face);
        this.owner.statusLayer.setBounds(enemyFaceRect);
        this.owner.playerCardLayer = TextLayer.create((TextView)this.owner.battleDataCsv.createView("player_name"));
        this.owner.playerCardLayer.setText(new String(Base64.decode(SaveDataManager.getInstance().getVariable("CorpsName"), 0)));
        this.owner.enemyCardLayer = TextLayer.create((TextView)this.owner.battleDataCsv.createView("enemy_name"));
        this.owner.enemyCardLayer.setText(this.owner.battleKey);
        this.owner.removeLoadingStep();
    }
}
