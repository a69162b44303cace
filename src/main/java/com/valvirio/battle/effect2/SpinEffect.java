/*
 * Shows one texture the size of the rect, kept at alpha 0 until onFinished makes it opaque and
 * starts a set that moves it down by the view's height, spins it around the center and fades it
 * out.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLRotateAnimation;
import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

/**
 * 螺旋攻撃エフェクトViewクラス
 *
 */
public class SpinEffect extends BattleEffectView {
    private GLTexture spinSprite;                  // 螺旋のテクスチャ
    /**
     * No shown code assigns this field, so it is 0.0f unless a caller sets it.
     */
    public  float     timeScale;                  // 再生速度

    /**
     * コンストラクタ
     */
    public SpinEffect(Context context, Rect rect) {
        super(context, rect);

        if (rect != null) {
            // 描画サイズ設定
            setBoundsRect(rect);

            // テクスチャ作成（螺旋のみのテクスチャ）
            try {
				// An exception while creating, placing or attaching the texture is only logged, so
				// spinSprite can stay null. onFinished needs it to be non-null.
				spinSprite = new GLTexture("btl_eff15_2_1.png");
                // 螺旋の表示位置/サイズを設定
                spinSprite.setViewRect(
                    0.0f,
                    0.0f,
                    rect.width(), rect.height()
                );
                // Alpha 0 while idle; onFinished sets an alpha of 1.0 before starting.
                spinSprite.setAlpha(0.0f);
                addView2(spinSprite);

            } catch (Exception e) {
                GlUtils.logError(getClass().getSimpleName(), e);
            }
        }
    }

    /**
     * エフェクト再生
     */
    @Override
    public void onFinished(){
        Rect disp = getBoundsRect();

        AnimationSet2 anim = new AnimationSet2();
        TranslateSprite trans = new TranslateSprite(
            0.0f, 0.0f, 0.0f, (0-(int)-disp.height())
        );
        trans.setDuration((long) (500.0f + timeScale));
        anim.addAnimation(trans);

        float px = disp.width() / 2;
        float py = disp.height() / 2;
        // Turns a full 360 degrees around px,py, the integer halves of the current bounds.
        GLRotateAnimation rot = new GLRotateAnimation(0.0f, 360.0f,  px,py);
        // Runs the turn again for each of the two repeats.
        rot.setRepeatCount(2.0f);
        rot.setDuration((long) ((250.0f - timeScale)));
        anim.addAnimation(rot);

        AlphaAnimation2 alpha = new AlphaAnimation2(1.0f, 0.0f);
        // A timeScale of zero or less counts as 1, so with the field default the fade lasts 500
        // ms.
        alpha.setDuration((long) ((500.0f * (timeScale > 0.0f ? timeScale : 1.0f))));
        anim.addAnimation(alpha);
        anim.setFillAfter(true);

        // The constructor left alpha at 0, so it is raised to 1 before the set starts and then
        // fades back down.
        spinSprite.setAlpha(1.0f);
        spinSprite.startAnimation(anim);
    }

    @Override
	public void setPositionInt(int x, int y) {
		super.setPositionInt(x, y);
	}

    /**
     * 解放
     */
    @Override
    public void release() {
    	// Only drops the reference; the superclass release runs after it.
    	if (null != spinSprite) {
    		spinSprite = null;
    	}
        super.release();
    }

    public Point getCenter() {
        Rect rect = getBoundsRect();
        // Rect.centerX and centerY are integer midpoints: bounds of 10,20,110,220 give (60,120).
        return new Point(rect.centerX(), rect.centerY());
    }
}
