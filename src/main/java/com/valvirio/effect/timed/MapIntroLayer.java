/*
 * Plays a GL sequence over a dimmed rect. compBase and compLine slide in, then eight sprites from
 * compC to compE2 enter one after another. compSet then grows and fades, compHighlight sweeps over
 * compSet2, the whole layer fades, and finally the listener is called. The constructor builds
 * every sprite from i_effect.csv. start() plays SE12 and schedules the first timeout. Each
 * onFinished call runs one phase on the inherited Timer thread and schedules the next. The phases
 * begin about 20, 1720, 2020, 2520 and 3020 ms after start(), and release() cancels the timer
 * before freeing the textures.
 */
package com.valvirio.effect.timed;

import android.graphics.Rect;

import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.effect.overlay.CompletionListener;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderBootstrap;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationPool;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

public class MapIntroLayer extends TimedEffectLayer
{

    public MapIntroLayer(Rect rect, String s, CompletionListener completionlistener)
    {
        super(rect, s, completionlistener);
        phase = 0;
        // Every sprite is created with initialIndex. onFinished switches each one to index 0 only
        // in the phase that first animates it.
        int initialIndex = APKExpansionFilesDownloaderBootstrap.initialIndex;
        try
        {
            // background is a one-pixel opaque black bitmap sized to rect and drawn at 60% alpha,
            // the same value its phase 0 animations start from. If building it throws, the
            // exception is only printed and background stays null.
            background = new GLTexture(GlUtils.createSinglePixelBitmap(0xff000000));
            background.setAlpha(0.6F);
            background.setBoundsRect(rect);
            addView2(background);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Sprites come from named entries of i_effect.csv and are added to this layer in this
        // order. The layout is released only after all of them exist.
        TutorialLayout tutoriallayout = new TutorialLayout("i_effect.csv");
        compBase = tutoriallayout.createGlImage("main_map_comp_base");
        compBase.setIndex(initialIndex);
        addView2(compBase);
        compLine = tutoriallayout.createGlImage("main_map_comp_line");
        compLine.setIndex(initialIndex);
        addView2(compLine);
        compC = tutoriallayout.createGlImage("main_map_comp_c");
        compC.setIndex(initialIndex);
        addView2(compC);
        compO = tutoriallayout.createGlImage("main_map_comp_o");
        compO.setIndex(initialIndex);
        addView2(compO);
        compM = tutoriallayout.createGlImage("main_map_comp_m");
        compM.setIndex(initialIndex);
        addView2(compM);
        compP = tutoriallayout.createGlImage("main_map_comp_p");
        compP.setIndex(initialIndex);
        addView2(compP);
        compL = tutoriallayout.createGlImage("main_map_comp_l");
        compL.setIndex(initialIndex);
        addView2(compL);
        compE1 = tutoriallayout.createGlImage("main_map_comp_e1");
        compE1.setIndex(initialIndex);
        addView2(compE1);
        compT = tutoriallayout.createGlImage("main_map_comp_t");
        compT.setIndex(initialIndex);
        addView2(compT);
        compE2 = tutoriallayout.createGlImage("main_map_comp_e2");
        compE2.setIndex(initialIndex);
        addView2(compE2);
        compSet = tutoriallayout.createGlImage("main_map_comp_set");
        compSet.setIndex(initialIndex);
        addView2(compSet);
        compSet.setIndex(initialIndex);
        compSet2 = tutoriallayout.createGlImage("main_map_comp_set2");
        addView2(compSet2);
        compSet2.setIndex(initialIndex);
        compHighlight = tutoriallayout.createGlImage("main_map_comp_hl");
        // compHighlight is added to compSet2 rather than to this layer, so it belongs to
        // compSet2's tree. Phase 2 adds another texture to compSet2 as well.
        compSet2.addView2(compHighlight);
        compHighlight.setIndex(initialIndex);
        tutoriallayout.release();
    }

    // Each timeout runs the next phase: letters fly in, the set badge pulses,
    // the highlight sweeps, the layer fades out, then the listener is notified.
    @Override
    protected void onFinished()
    {
        // Runs on the Timer thread, not the UI thread. Phase 0 queues each sprite's full entry and
        // exit in AnimationPools at once. The second argument of addItem is each item's offset.
        // The phase then waits 1700 ms.
        if(phase == 0)
        {
            // background holds at 0.6 for 200 ms, using a 0.6-to-0.6 animation with fillAfter. Its
            // offset-2500 item then fades it to 0 over 0x190 = 400 ms.
            AnimationPool animationpool = new AnimationPool(background);
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2 = new AlphaAnimation2(0.6F, 0.6F);
            alphaanimation2.setDuration(200L);
            alphaanimation2.setFillAfter(true);
            animationpool.addItem(alphaanimation2, 0L);
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_1 = new AlphaAnimation2(0.6F, 0.0F);
            alphaanimation2_1.setDuration(0x190L);
            alphaanimation2_1.setFillAfter(true);
            animationpool.addItem(alphaanimation2_1, 2500L);
            animationpool.setMode(1);
            animationpool.startFirst();
            AnimationPool animationpool2 = new AnimationPool(compBase);
            AnimationPool animationpool1 = new AnimationPool(compLine);
            AnimationSet2 animationset2 = new AnimationSet2();
            AnimationSet2 animationset1 = new AnimationSet2();
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_2 = new AlphaAnimation2(0.0F, 1.0F);
            alphaanimation2_2.setDuration(500L);
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_3 = new AlphaAnimation2(0.0F, 1.0F);
            alphaanimation2_3.setDuration(500L);
            // compBase and compLine both fade from 0 to 1 while moving from minus their own width
            // to 0, both at offset 300. For example, a 240 px wide line starts 240 px left of its
            // place.
            TranslateSprite translatesprite1 = new TranslateSprite(-compBase.getBoundsRect().width(), 0.0F, 0.0F, 0.0F);
            translatesprite1.setDuration(500L);
            TranslateSprite translatesprite2 = new TranslateSprite(-compLine.getBoundsRect().width(), 0.0F, 0.0F, 0.0F);
            translatesprite2.setDuration(500L);
            animationset2.addAnimation(alphaanimation2_2);
            animationset2.addAnimation(translatesprite1);
            animationset1.addAnimation(alphaanimation2_3);
            animationset1.addAnimation(translatesprite2);
            animationpool2.addItem(animationset2, 300L);
            animationpool1.addItem(animationset1, 300L);
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_4 = new AlphaAnimation2(1.0F, 0.0F);
            alphaanimation2_4.setDuration(500L);
            alphaanimation2_4.setFillAfter(true);
            // At offset 2500, compBase only fades out. compLine fades while sliding back out by
            // its width, from 0 to minus its width.
            animationpool2.addItem(alphaanimation2_4, 2500L);
            AnimationSet2 animationset4 = new AnimationSet2();
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_5 = new AlphaAnimation2(1.0F, 0.0F);
            alphaanimation2_5.setDuration(500L);
            alphaanimation2_5.setFillAfter(true);
            TranslateSprite translatesprite5 = new TranslateSprite(0.0F, -compLine.getBoundsRect().width(), 0.0F, 0.0F);
            translatesprite5.setDuration(500L);
            translatesprite5.setFillAfter(true);
            animationset4.addAnimation(translatesprite5);
            animationset4.addAnimation(alphaanimation2_5);
            animationpool1.addItem(animationset4, 2500L);
            // Only the first item of each pool is started here; nothing else in this class starts
            // the remaining items.
            animationpool2.startFirst();
            animationpool1.startFirst();
            AnimationPool animationpool3 = new AnimationPool(compC);
            AnimationPool animationpool4 = new AnimationPool(compO);
            AnimationPool animationpool5 = new AnimationPool(compM);
            AnimationPool animationpool6 = new AnimationPool(compP);
            AnimationPool animationpool7 = new AnimationPool(compL);
            AnimationPool animationpool8 = new AnimationPool(compE1);
            AnimationPool animationpool9 = new AnimationPool(compT);
            AnimationPool animationpool10 = new AnimationPool(compE2);
            // alphaanimation2_6 and hide1 to hide7 are zero-length 0-to-0 alpha animations with
            // fillAfter, queued at offset 0. Each keeps its sprite invisible until that sprite's
            // entry begins.
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_6 = new AlphaAnimation2(0.0F, 0.0F);
            alphaanimation2_6.setDuration(0L);
            alphaanimation2_6.setFillAfter(true);
            AnimationSet2 animationset6 = new AnimationSet2();
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_7 = new AlphaAnimation2(0.0F, 1.0F);
            alphaanimation2_7.setDuration(500L);
            // compC enters at offset 400, starting plus its width away and fading in over 500 ms.
            TranslateSprite translatesprite7 = new TranslateSprite(compC.getBoundsRect().width() + 0, 0.0F, 0.0F, 0.0F);
            translatesprite7.setDuration(500L);
            animationset6.addAnimation(alphaanimation2_7);
            animationset6.addAnimation(translatesprite7);
            animationpool3.addItem(alphaanimation2_6, 0L);
            animationpool3.addItem(animationset6, 400L);
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_8 = new AlphaAnimation2(1.0F, 0.0F);
            alphaanimation2_8.setDuration(500L);
            alphaanimation2_8.setFillAfter(true);
            animationpool3.addItem(alphaanimation2_8, 2500L);
            animationpool3.startFirst();
            jp.co.bellatix.gl.AlphaAnimation2 hide1 = new AlphaAnimation2(0.0F, 0.0F);
            hide1.setDuration(0L);
            hide1.setFillAfter(true);
            jp.co.bellatix.gl.AlphaAnimation2 hide2 = new AlphaAnimation2(0.0F, 0.0F);
            hide2.setDuration(0L);
            hide2.setFillAfter(true);
            jp.co.bellatix.gl.AlphaAnimation2 hide3 = new AlphaAnimation2(0.0F, 0.0F);
            hide3.setDuration(0L);
            hide3.setFillAfter(true);
            jp.co.bellatix.gl.AlphaAnimation2 hide4 = new AlphaAnimation2(0.0F, 0.0F);
            hide4.setDuration(0L);
            hide4.setFillAfter(true);
            jp.co.bellatix.gl.AlphaAnimation2 hide5 = new AlphaAnimation2(0.0F, 0.0F);
            hide5.setDuration(0L);
            hide5.setFillAfter(true);
            jp.co.bellatix.gl.AlphaAnimation2 hide6 = new AlphaAnimation2(0.0F, 0.0F);
            hide6.setDuration(0L);
            hide6.setFillAfter(true);
            jp.co.bellatix.gl.AlphaAnimation2 hide7 = new AlphaAnimation2(0.0F, 0.0F);
            hide7.setDuration(0L);
            hide7.setFillAfter(true);

            // compO, compM, compP, compE1 and compT start plus their width away, while compL and
            // compE2 start minus their width away, so they arrive from opposite sides. Each fades
            // from 0 to 1 over 500 ms.
            AnimationSet2 animationset7 = new AnimationSet2();
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_9 = new AlphaAnimation2(0.0F, 1.0F);
            TranslateSprite translatesprite8 = new TranslateSprite(compO.getBoundsRect().width(), 0.0F, 0.0F, 0.0F);
            alphaanimation2_9.setDuration(500L);
            translatesprite8.setDuration(500L);
            animationset7.addAnimation(alphaanimation2_9);
            animationset7.addAnimation(translatesprite8);
            AnimationSet2 animationset8 = new AnimationSet2();
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_11 = new AlphaAnimation2(0.0F, 1.0F);
            TranslateSprite translatesprite10 = new TranslateSprite(compM.getBoundsRect().width() + 0, 0.0F, 0.0F, 0.0F);
            alphaanimation2_11.setDuration(500L);
            translatesprite10.setDuration(500L);
            animationset8.addAnimation(alphaanimation2_11);
            animationset8.addAnimation(translatesprite10);
            AnimationSet2 animationset9 = new AnimationSet2();
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_13 = new AlphaAnimation2(0.0F, 1.0F);
            TranslateSprite translatesprite12 = new TranslateSprite(compP.getBoundsRect().width(), 0.0F, 0.0F, 0.0F);
            alphaanimation2_13.setDuration(500L);
            translatesprite12.setDuration(500L);
            animationset9.addAnimation(alphaanimation2_13);
            animationset9.addAnimation(translatesprite12);
            AnimationSet2 animationset10 = new AnimationSet2();
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_15 = new AlphaAnimation2(0.0F, 1.0F);
            TranslateSprite translatesprite14 = new TranslateSprite(0 - compL.getBoundsRect().width(), 0.0F, 0.0F, 0.0F);
            alphaanimation2_15.setDuration(500L);
            translatesprite14.setDuration(500L);
            animationset10.addAnimation(alphaanimation2_15);
            animationset10.addAnimation(translatesprite14);
            AnimationSet2 animationset11 = new AnimationSet2();
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_17 = new AlphaAnimation2(0.0F, 1.0F);
            TranslateSprite translatesprite16 = new TranslateSprite(compE1.getBoundsRect().width() + 0, 0.0F, 0.0F, 0.0F);
            alphaanimation2_17.setDuration(500L);
            translatesprite16.setDuration(500L);
            animationset11.addAnimation(alphaanimation2_17);
            animationset11.addAnimation(translatesprite16);
            AnimationSet2 animationset12 = new AnimationSet2();
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_19 = new AlphaAnimation2(0.0F, 1.0F);
            TranslateSprite translatesprite18 = new TranslateSprite(compT.getBoundsRect().width(), 0.0F, 0.0F, 0.0F);
            alphaanimation2_19.setDuration(500L);
            translatesprite18.setDuration(500L);
            animationset12.addAnimation(alphaanimation2_19);
            animationset12.addAnimation(translatesprite18);
            AnimationSet2 animationset13 = new AnimationSet2();
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_21 = new AlphaAnimation2(0.0F, 1.0F);
            TranslateSprite translatesprite20 = new TranslateSprite(0 - compE2.getBoundsRect().width(), 0.0F, 0.0F, 0.0F);
            alphaanimation2_21.setDuration(500L);
            translatesprite20.setDuration(500L);
            animationset13.addAnimation(alphaanimation2_21);
            animationset13.addAnimation(translatesprite20);
            animationpool4.addItem(hide1, 0L);
            animationpool5.addItem(hide2, 0L);
            animationpool6.addItem(hide3, 0L);
            animationpool7.addItem(hide4, 0L);
            animationpool8.addItem(hide5, 0L);
            animationpool9.addItem(hide6, 0L);
            animationpool10.addItem(hide7, 0L);


            // Entry offsets step by 50 ms after compC's 400: 450 for compO up to 750 for compE2.
            // This staggers the eight sprites, and compE2's entry ends at offset 750 + 500 = 1250.
            animationpool4.addItem(animationset7, 450L);
            animationpool5.addItem(animationset8, 500L);
            animationpool6.addItem(animationset9, 550L);
            animationpool7.addItem(animationset10, 600L);
            animationpool8.addItem(animationset11, 650L);
            animationpool9.addItem(animationset12, 700L);
            animationpool10.addItem(animationset13, 750L);

            jp.co.bellatix.gl.AlphaAnimation2 fadeOut1 = new AlphaAnimation2(1.0F, 0.0F);
            fadeOut1.setDuration(500L);
            fadeOut1.setFillAfter(true);
            jp.co.bellatix.gl.AlphaAnimation2 fadeOut2 = new AlphaAnimation2(1.0F, 0.0F);
            fadeOut2.setDuration(500L);
            fadeOut2.setFillAfter(true);
            jp.co.bellatix.gl.AlphaAnimation2 fadeOut3 = new AlphaAnimation2(1.0F, 0.0F);
            fadeOut3.setDuration(500L);
            fadeOut3.setFillAfter(true);
            jp.co.bellatix.gl.AlphaAnimation2 fadeOut4 = new AlphaAnimation2(1.0F, 0.0F);
            fadeOut4.setDuration(500L);
            fadeOut4.setFillAfter(true);
            jp.co.bellatix.gl.AlphaAnimation2 fadeOut5 = new AlphaAnimation2(1.0F, 0.0F);
            fadeOut5.setDuration(500L);
            fadeOut5.setFillAfter(true);
            jp.co.bellatix.gl.AlphaAnimation2 fadeOut6 = new AlphaAnimation2(1.0F, 0.0F);
            fadeOut6.setDuration(500L);
            fadeOut6.setFillAfter(true);
            jp.co.bellatix.gl.AlphaAnimation2 fadeOut7 = new AlphaAnimation2(1.0F, 0.0F);
            fadeOut7.setDuration(500L);
            fadeOut7.setFillAfter(true);
            // All eight sprites fade out together at offset 2500 over 500 ms, the same offset as
            // compBase, compLine and background. fillAfter leaves them hidden.
            animationpool4.addItem(fadeOut1, 2500L);
            animationpool5.addItem(fadeOut2, 2500L);
            animationpool6.addItem(fadeOut3, 2500L);
            animationpool7.addItem(fadeOut4, 2500L);
            animationpool8.addItem(fadeOut5, 2500L);
            animationpool9.addItem(fadeOut6, 2500L);
            animationpool10.addItem(fadeOut7, 2500L);


            animationpool4.startFirst();
            animationpool5.startFirst();
            animationpool6.startFirst();
            animationpool7.startFirst();
            animationpool8.startFirst();
            animationpool9.startFirst();
            animationpool10.startFirst();

            // These indexes change to 0 only after the pools have started. compSet, compSet2 and
            // compHighlight keep initialIndex until phases 1 and 2.
            compC.setIndex(0);
            compO.setIndex(0);
            compM.setIndex(0);
            compP.setIndex(0);
            compL.setIndex(0);
            compE1.setIndex(0);
            compT.setIndex(0);
            compE2.setIndex(0);
            compBase.setIndex(0);
            compLine.setIndex(0);
            scheduleTimeout(1700L);
        } else
        if(phase == 1)
        {
            // Phase 1 fades compSet from 1 to 0 while growing it to 1.4x about its center over 500
            // ms. For example, a 100 x 60 rect pivots at (50, 30). fillAfter leaves it hidden at
            // the larger size.
            compSet.setIndex(0);
            AnimationSet2 animationset1 = new AnimationSet2();
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2 = new AlphaAnimation2(1.0F, 0.0F);
            GLScaleAnimation glscaleanimation = new GLScaleAnimation(1.0F, 1.4F, 1.0F, 1.4F, compSet.getBoundsRect().width() / 2, compSet.getBoundsRect().height() / 2);
            alphaanimation2.setDuration(500L);
            alphaanimation2.setFillAfter(true);
            glscaleanimation.setDuration(500L);
            glscaleanimation.setFillAfter(true);
            animationset1.addAnimation(alphaanimation2);
            animationset1.addAnimation(glscaleanimation);
            compSet.startAnimation(animationset1);
            // Phase 2 begins after only 300 ms, while compSet is still animating.
            scheduleTimeout(300L);
        } else
        if(phase == 2)
        {
            // Phase 2 shows compSet2 and adds a newly loaded main_map_comp_set2.png texture to it.
            // If loading throws, the trace is printed and the phase continues without that
            // texture.
            compSet2.setIndex(0);
            GLTexture gltexture;
            try
            {
                gltexture = new GLTexture("main_map_comp_set2.png");
                compSet2.addView2(gltexture);
            }
            catch(Exception exception) { exception.printStackTrace(); }
            compHighlight.setIndex(0);
            // compHighlight slides from 0 to plus its width over 1000 ms and stays at the end
            // point. Phase 3 starts 500 ms later, so the sweep is still running when the layer
            // fade begins.
            TranslateSprite translatesprite = new TranslateSprite(0.0F, compHighlight.getBoundsRect().width() + 0, 0.0F, 0.0F);
            translatesprite.setDuration(1000L);
            translatesprite.setFillAfter(true);
            compHighlight.startAnimation(translatesprite);
            scheduleTimeout(500L);
        } else
        if(phase == 3)
        {
            // Phase 3 animates this layer's own alpha from 1 to 0 over 500 ms, then waits the same
            // 500 ms.
            jp.co.bellatix.gl.AlphaAnimation2 alphaanimation2_1 = new AlphaAnimation2(1.0F, 0.0F);
            alphaanimation2_1.setDuration(500L);
            alphaanimation2_1.setFillAfter(true);
            startAnimation(alphaanimation2_1);
            scheduleTimeout(500L);
        } else
        if(phase == 4)
            getBgmName();
        // phase is incremented after the branch, so the next timeout runs the following phase.
        // Values above 4 match no branch.
        phase++;
    }

    @Override
    public void release()
    {
        // The Timer is cancelled first so that no queued timeout runs another phase on the
        // textures released below.
        super.release();
        if(listener == null)
            listener = null;
        // Children are detached and GL resources freed before each field texture is released and
        // nulled. The null checks skip a background that failed to build and any field already
        // cleared.
        removeAllViews();
        GlUtils.releaseResource(this);
        if(background != null)
        {
            background.release();
            background = null;
        }
        if(compBase != null)
        {
            compBase.release();
            compBase = null;
        }
        if(compLine != null)
        {
            compLine.release();
            compLine = null;
        }
        if(compC != null)
        {
            compC.release();
            compC = null;
        }
        if(compO != null)
        {
            compO.release();
            compO = null;
        }
        if(compM != null)
        {
            compM.release();
            compM = null;
        }
        if(compP != null)
        {
            compP.release();
            compP = null;
        }
        if(compL != null)
        {
            compL.release();
            compL = null;
        }
        if(compE1 != null)
        {
            compE1.release();
            compE1 = null;
        }
        if(compT != null)
        {
            compT.release();
            compT = null;
        }
        if(compE2 != null)
        {
            compE2.release();
            compE2 = null;
        }
        if(compSet != null)
        {
            compSet.release();
            compSet = null;
        }
        if(compSet2 != null)
        {
            compSet2.release();
            compSet2 = null;
        }
        if(compHighlight != null)
        {
            compHighlight.release();
            compHighlight = null;
        }
    }

    /**
     * Starts the sequence, since the constructor schedules nothing. It resets phase, plays SE12
     * through the shared SoundManager and runs phase 0 on the timer thread about 20 ms later.
     */
    public void start()
    {
        phase = 0;
        SoundManager.getInstance().playSe("SE12");
        scheduleTimeout(20L);
    }

    private GLTexture background;
    private GLTexture compBase;
    private GLTexture compLine;
    private GLTexture compC;
    private GLTexture compO;
    private GLTexture compM;
    private GLTexture compP;
    private GLTexture compL;
    private GLTexture compE1;
    private GLTexture compT;
    private GLTexture compE2;
    /**
     * compSet and compSet2 are built in the constructor but are first animated in phases 1 and 2.
     */
    private GLTexture compSet;
    private GLTexture compSet2;
    private GLTexture compHighlight;
    /**
     * Next step for onFinished to run: 0 to 3 are animation phases and 4 notifies the listener.
     */
    private int phase;
}
