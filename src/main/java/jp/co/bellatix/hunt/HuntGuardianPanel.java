/*
 * Draws a panel showing the number of unlinked cards against friendMax, using an image and number
 * views built from a TutorialLayout. The count switches to a red overlay once it reaches the
 * maximum. The count is read only in the constructor and in updateNumbers, so callers must call
 * updateNumbers after it changes. The maximum is read once, at construction.
 */
package jp.co.bellatix.hunt;

import android.graphics.PointF;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.TutorialLayout;

import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TextureShader;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

final class HuntGuardianPanel implements Updatable {
    private GLTexture background;
    private NumberView maxNumber;
    private PointF position;
    private NumberView redNumbers;
    private boolean redVisible = false;
    private NumberView numbers;

    public HuntGuardianPanel(TutorialLayout layout) {
        this.background = layout.createGlImage("hunt_guardian_bg");
        this.position = this.background.getPosition();
        this.numbers = layout.createNumberView("hunt_guardian_number");
        this.redNumbers = layout.createNumberView("hunt_guardian_number_red");
        this.maxNumber = layout.createNumberView("hunt_guardian_max");
        this.maxNumber.setNumber(SaveDataManager.getInstance().friendMax);
        updateNumbers();
    }

    public void updateNumbers() {
        int curNumber = SaveDataManager.getInstance().getUnlinkedCards().size();
        // Red starts at equality: with friendMax 100, a count of 100 or 101 shows red and 99 does
        // not.
        if (curNumber >= SaveDataManager.getInstance().friendMax) {
            this.redVisible = true;
        } else {
            this.redVisible = false;
        }
        // Both views always hold the count, so switching colour depends only on the redVisible
        // flag.
        this.redNumbers.setNumber(curNumber);
        this.numbers.setNumber(curNumber);
    }

    public void updateTime(long now, long delta) {
    }

    /**
     * The alpha, mode and verticalSize arguments are not used. The background draws at full alpha,
     * and each number view is placed at the background's position, offset by its own layout
     * margins.
     */
    public void draw(TextureShader s, float[] matrix, float alpha, int mode, int verticalSize) {
        this.background.draw(s, matrix, 1.0f);
        this.numbers.draw(s, (int) this.position.x, (int) this.position.y, matrix);
        if (this.redVisible) {
            // Drawn after the plain digits so the red ones cover them.
            this.redNumbers.draw(s, (int) this.position.x, (int) this.position.y, matrix);
        }
        this.maxNumber.draw(s, (int) this.position.x, (int) this.position.y, matrix);
    }

    @Override // jp.co.bellatix.gl.Updatable
    public void release() {
        GlUtils.disposeIfNotNull((Updatable) this.background);
        GlUtils.disposeIfNotNull(this.numbers);
        GlUtils.disposeIfNotNull(this.redNumbers);
        GlUtils.disposeIfNotNull(this.maxNumber);
        this.position = null;
    }
}
