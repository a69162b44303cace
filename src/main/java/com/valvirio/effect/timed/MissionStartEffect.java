/*
 * A four-step GL effect, stepped by onFinished: each call runs the step for count and then raises
 * count. Step 0 fades a black backdrop to 0.6 over 600 ms. Step 1 pops the first frame in from a
 * tenth of its size over 200 ms and starts the second frame blinking. Step 2 grows the first frame
 * to 3.5 times its size while fading it out over 800 ms, and fades the backdrop back out. Step 3
 * removes the effect from its parent and disposes it. Steps 0 to 2 each end with scheduleTimeout,
 * using a delay that covers their main animations.
 */
package com.valvirio.effect.timed;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.effect.overlay.CompletionListener;

import jp.co.bellatix.gl.GLViewGroup;
import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.view.GlUtils;

// ミッション開始エフェクト
public class MissionStartEffect extends TimedEffectLayer {

    /**
     * A single black pixel stretched to the effect's bounds.
     */
    private GLTexture background = null; // 黒背景

    private GLTexture missionEffect1 = null; // 白く登場
    private GLTexture missionEffect2 = null; // 点滅

    private int count = 0;

    public MissionStartEffect(Rect startPointInLocalSpace, String bgm, CompletionListener listener) {
        super(startPointInLocalSpace, bgm, listener);
        // If building the backdrop throws, the exception is swallowed and background stays null.
        try {
         // 画面全体の黒フェード
            background = new GLTexture(GlUtils.createSinglePixelBitmap(Color.BLACK));
            background.setBoundsRect(startPointInLocalSpace);
            // Starts at the dialog index; step 0 changes it to 0.
            background.setIndex(APKExpansionFilesDownloaderActivitya.dialogIndex);
            addView2(background);
        } catch (Exception ignored) {}

        // Both frames come from the mission_start entries of i_effect.csv, and the layout is
        // released once they are added.
        TutorialLayout layout = new TutorialLayout("i_effect.csv");

        // 白く登場フレーム
        missionEffect1 = layout.createGlImage("mission_start1");
        // 点滅フレーム
        missionEffect2 = layout.createGlImage("mission_start2");
        
        // Both frames start with alpha 0 and are set to 1.0 only when the entry step begins.
        missionEffect1.setAlpha(0);
        missionEffect2.setAlpha(0);

        addView2(missionEffect1);
        addView2(missionEffect2);
 
        layout.release();
    }

    @Override
    protected void onFinished() {

        // Durations in ms: 200 for the pop-in, 100 per blink, 600 for the backdrop fade, 800 for
        // the exit.
        final long kFadeInDuration = 200;
        final long kFadeDuration = 100;
        final long kBackFadeDuration = 600;
        final long kScaleDuration = 800;

        GlUtils.logWarn("iCount = " + count);

        if (count == 0) {
            AlphaAnimation2 alphaAnim = new AlphaAnimation2(0.0f, 0.6f);
            alphaAnim.setDuration(kBackFadeDuration);
            alphaAnim.setFillAfter(true);
            background.startAnimation(alphaAnim);
            background.setIndex(0);

            // The timeout equals the 600 ms backdrop fade.
            scheduleTimeout(kBackFadeDuration);
        } else if (count == 1) {
            // 白く登場
            missionEffect1.setAlpha(1.0f);
            missionEffect2.setAlpha(1.0f);

            AnimationSet2 oneAnimationSet = new AnimationSet2();
            AlphaAnimation2 alphaAnim = new AlphaAnimation2(0.0f, 1.0f);
            alphaAnim.setDuration(kFadeInDuration);
            alphaAnim.setInterpolator(new AccelerateInterpolator());
            // Scales from a tenth of full size to full size around the centre of the first frame's
            // bounds; for a 200x100 frame the pivot is 100,50.
            GLScaleAnimation scaleAnim = new GLScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, missionEffect1.getBoundsRect().width() / 2, missionEffect1.getBoundsRect().height() / 2);
            scaleAnim.setDuration(kFadeInDuration);
            scaleAnim.setInterpolator(new AccelerateInterpolator());

            oneAnimationSet.addAnimation(alphaAnim);
            oneAnimationSet.addAnimation(scaleAnim);

            missionEffect1.startAnimation(oneAnimationSet);

            // 点滅
            AlphaAnimation2 blinkAnim = new AlphaAnimation2(0.0f, 1.0f);
            blinkAnim.setDuration(kFadeDuration);
            // The blink starts after the 200 ms pop-in, and each pass runs from 0 to 1 over 100
            // ms.
            blinkAnim.setStartOffset(kFadeInDuration);
            blinkAnim.setRepeatCount(-1.0f);
            blinkAnim.setRepeatMode(2);
            missionEffect2.startAnimation(blinkAnim);

            // 600 ms is the 200 ms pop-in plus 400 ms of blinking.
            scheduleTimeout(600L);

        } else if (count == 2) {
            // 画面から消える

            missionEffect2.setIndex(4);
            AnimationSet2 twoAnimationSet = new AnimationSet2();

            // 拡大
            AlphaAnimation2 alphaAnim = new AlphaAnimation2(1.0f, 0.0f);
            // Grows to 3.5 times its size around the same centre while fading out, both over 800
            // ms and held at their end values.
            GLScaleAnimation scaleAnim = new GLScaleAnimation(1.0f, 3.5f, 1.0f,
                    3.5f, missionEffect1.getBoundsRect().width() / 2, missionEffect1.getBoundsRect().height() / 2);

            scaleAnim.setDuration(kScaleDuration);
            scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleAnim.setFillAfter(true);

            alphaAnim.setDuration(kScaleDuration);
            alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            alphaAnim.setFillAfter(true);

            twoAnimationSet.addAnimation(alphaAnim);
            twoAnimationSet.addAnimation(scaleAnim);

            missionEffect1.startAnimation(twoAnimationSet);

            // 画面の黒フェードアウト
            AlphaAnimation2 fadeAnimation = new AlphaAnimation2(0.6f, 0.0f);
            fadeAnimation.setDuration(kBackFadeDuration);
            fadeAnimation.setFillAfter(true);
            background.startAnimation(fadeAnimation);

            // 1000 ms covers both the 800 ms exit and the 600 ms backdrop fade.
            scheduleTimeout(1000L);

        } else if (count == 3) {
            // 削除
            getBgmName();
            ((GLViewGroup) getParent()).removeView(this);
            GlUtils.disposeIfNotNull(this);
        }

        // Raised after every call, so the nth call runs step n; from count 4 on, a call only
        // raises count.
        count++;

    }

    public void resumeBgm() {
        // Restarts the sequence: count goes back to 0 and a 1 ms timeout is set.
        scheduleTimeout(1);
        count = 0;
    }

    public void release() {
        // Views are removed before each texture is released and cleared, then the base class
        // releases its own state.
        removeAllViews();

        if (background != null) {
            background.release();
            background = null;
        }

        if (missionEffect1 != null) {
            missionEffect1.release();
            missionEffect1 = null;
        }

        if (missionEffect2 != null) {
            missionEffect2.release();
            missionEffect2 = null;
        }

        super.release();

    }
}
