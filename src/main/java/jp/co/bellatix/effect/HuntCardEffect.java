/*
 * Builds and plays a full-screen card reveal on this GL view, then takes it down on request.
 * showCard adds layers to this view through addView2 and starts all their animations against one
 * shared start time. The layers are a half-alpha base, rarity-dependent rays and glow, the
 * rendered card with a repeating offset, a badge pair when the card's count is below 1, 18 stars,
 * three rarity labels and, for rarity 1, 25 paper pieces. A one-shot RepeatTimer on the main
 * looper may then fire HuntCardVibrateTask, which calls onFinished. dismissCard plays the exit
 * animations once, guarded by the removing flag, and replaces that timer with HuntCardRemoveTask,
 * which calls removeCard and the scene's onHuntStart. release, removeCard and onFinished each stop
 * and clear that same timer.
 */
package jp.co.bellatix.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Vibrator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.BitmapMasker;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.animation.RepeatTimer;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLRotateAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.gl.IntSize;
import jp.co.bellatix.view.GlUtils;

/**
 * Extends GLTexture so the effect is itself the full-screen base layer and the parent of every
 * layer added with addView2.
 */
public class HuntCardEffect extends GLTexture {
    /**
     * Tint for each paper piece, chosen by piece index modulo 7, so pieces 0, 7, 14 and 21 share a
     * tint; applied to the paper bitmap through BitmapMasker.applyAlphaMask.
     */
    private static final int[] PAPER_COLORS = new int[]{-65536, 16744448, -256, -16711936, -3355444, -16776961, 0};
    /**
     * Static, so every instance shares it; while it is true, onFinished only stops the timer and
     * skips the 750 ms vibration.
     */
    public static boolean vibrationDisabled = true;
    private Bitmap cardBitmap;
    /**
     * Built only for rarity 3 or 4, each with its own image and layout key; otherwise it stays
     * null, which dismissCard checks.
     */
    private GLTexture cardLayer;
    private GLTexture glowLayer;
    private GLTexture newBadgeGlowLayer;
    private GLTexture newBadgeLayer;
    /**
     * Holds at most one pending one-shot task: the vibrate task from showCard, later replaced by
     * the remove task from dismissCard. Each path that ends a task stops the timer and sets this
     * to null.
     */
    private RepeatTimer repeatTimer;
    /**
     * Set when dismissCard starts the exit so later calls return false; showCard clears it, so a
     * new reveal can be dismissed again.
     */
    private boolean removing;
    /**
     * Also supplies the pivot for the glow layer's exit rotation in dismissCard.
     */
    private GLTexture rotatingLayer;
    /**
     * The label layers are built on every showCard. dismissCard animates the title and right
     * labels away, while the bottom label has already faded to zero by 1000 ms and stays there.
     */
    private GLTexture rareTitleLayer = null;
    private GLTexture rareSubLayerRight = null;
    private GLTexture rareSubLayerBottom = null;
    /**
     * Public hook that this class only clears, in release.
     */
    public ViewListener cardResource = null;
    private Vibrator vibrator = null;

    /**
     * The context is not used, and the rect given here is replaced by full-screen bounds when
     * showCard runs.
     */
    public HuntCardEffect(Context context, Rect rect) {
        super(rect);
    }

    /**
     * Builds every layer and starts its animation with the same startTime, so each start offset
     * below is measured from one instant. effectForce only decides whether the delayed vibration
     * is scheduled. Returns this so calls can be chained. Texture load failures are rethrown as
     * RuntimeException, except for the badge layers, whose failures are only logged.
     */
    public HuntCardEffect showCard(Card card, boolean removeable, int effectForce) {
        long startTime = System.currentTimeMillis();
        PointF alignRoundRealViewSize = GLRenderer.getScreenSize();
        // Sizes this view to the screen and fills it with a one-pixel bitmap stretched to that
        // size; at alpha 0.5 it forms the half-transparent full-screen base.
        setBoundsRect(new Rect(0, 0, (int) alignRoundRealViewSize.x, (int) alignRoundRealViewSize.y));
        this.removing = false;
        loadBitmapWithName(GlUtils.createSinglePixelBitmap(-16777216), "", new IntSize((int) alignRoundRealViewSize.x, (int) alignRoundRealViewSize.y));
        setAlpha(0.5f);
        // Layout rects are read from this CSV by key. The layout is released near the end of this
        // method, so every getBounds call must come before that point.
        TutorialLayout layout = new TutorialLayout("i_hunt_card.csv");
        Rect bounds = layout.getBounds("hunt_get_eff1");
        // The rotating rays layer exists only for rates above 1. dismissCard checks it for null
        // for this reason.
        if (card.rarity > 1) {
            this.rotatingLayer = new GLTexture(bounds);
            // Turns from 0 to 90 degrees about the centre of the rays' bounds every 600 ms at
            // linear speed and repeats. The rays fade in to 0.6 alpha between 400 and 600 ms.
            GLRotateAnimation layerAnimation = new GLRotateAnimation(0.0f, 90.0f, bounds.width() / 2, bounds.height() / 2);
            layerAnimation.setDuration(600L);
            layerAnimation.setRepeatCount(-1.0f);
            layerAnimation.setInterpolator(new LinearInterpolator());
            AlphaAnimation2 alphaAnimation = new AlphaAnimation2(0.0f, 0.6f);
            alphaAnimation.setDuration(200L);
            alphaAnimation.setStartOffset(400L);
            AnimationSet2 animationSet = new AnimationSet2();
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(layerAnimation);
            this.rotatingLayer.startAnimation(animationSet, startTime);
            String str;
            // Rarity 2 uses eff1_1 and rarity 4 uses eff1_3; rarity 3 and any rarity above 4 use
            // eff1_2.
            if (card.rarity == 2) {
                str = "hunt_get_eff1_1.png";
            } else if (card.rarity == 3 || card.rarity == 4) {
                str = card.rarity == 4 ? "hunt_get_eff1_3.png" : "hunt_get_eff1_2.png";
            } else {
                str = "hunt_get_eff1_2.png";
            }
            // The load is bracketed by the root texture view's beginOpacityMode and
            // endOpacityMode, as most bitmap loads in this method are.
            getRootView2().getTextureView().beginOpacityMode();
            this.rotatingLayer.loadFile(str, bounds);
            getRootView2().getTextureView().endOpacityMode();
            this.rotatingLayer.setBoundsRect(bounds);
            addView2(this.rotatingLayer);
        }
        if (card.rarity == 3) {
            Rect wallEff2 = layout.getBounds("hunt_get_eff2_1");
            this.glowLayer = new GLTexture(wallEff2);
            getRootView2().getTextureView().beginOpacityMode();
            this.glowLayer.loadFile("hunt_get_eff2_1.png", wallEff2);
            getRootView2().getTextureView().endOpacityMode();
            // Both glow variants scale from 0 to 1.2 about their centre over 400 ms, then grow
            // slowly to 1.4 over 7000 ms starting at 600 ms.
            GLScaleAnimation wallAnimFirstEffect = new GLScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, this.glowLayer.getCurrentSize().getWidth() / 2, this.glowLayer.getCurrentSize().getHeight() / 2);
            wallAnimFirstEffect.setDuration(400L);
            wallAnimFirstEffect.setInterpolator(new DecelerateInterpolator());
            wallAnimFirstEffect.setStartOffset(200L);
            GLScaleAnimation wallAnimFirstEffect2 = new GLScaleAnimation(1.2f, 1.4f, 1.2f, 1.4f, this.glowLayer.getCurrentSize().getWidth() / 2, this.glowLayer.getCurrentSize().getHeight() / 2);
            wallAnimFirstEffect2.setDuration(7000L);
            wallAnimFirstEffect2.setStartOffset(600L);
            wallAnimFirstEffect2.setInterpolator(new DecelerateInterpolator());
            AnimationSet2 wallAnimGroupFirstEffect = new AnimationSet2();
            wallAnimGroupFirstEffect.addAnimation(wallAnimFirstEffect);
            wallAnimGroupFirstEffect.addAnimation(wallAnimFirstEffect2);
            this.glowLayer.startAnimation(wallAnimGroupFirstEffect, startTime);
            this.glowLayer.setBoundsRect(wallEff2);
            addView2(this.glowLayer);
        } else if (card.rarity == 4) {
            Rect wallEff2 = layout.getBounds("hunt_get_eff2_2");
            this.glowLayer = new GLTexture(wallEff2);
            getRootView2().getTextureView().beginOpacityMode();
            this.glowLayer.loadFile("hunt_get_eff2_2.png", wallEff2);
            getRootView2().getTextureView().endOpacityMode();
            GLScaleAnimation wallAnimFirstEffect3 = new GLScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, this.glowLayer.getCurrentSize().getWidth() / 2, this.glowLayer.getCurrentSize().getHeight() / 2);
            wallAnimFirstEffect3.setDuration(400L);
            wallAnimFirstEffect3.setStartOffset(300L);
            wallAnimFirstEffect3.setInterpolator(new DecelerateInterpolator());
            GLScaleAnimation wallAnimFirstEffect22 = new GLScaleAnimation(1.2f, 1.4f, 1.2f, 1.4f, this.glowLayer.getCurrentSize().getWidth() / 2, this.glowLayer.getCurrentSize().getHeight() / 2);
            wallAnimFirstEffect22.setDuration(7000L);
            wallAnimFirstEffect22.setStartOffset(600L);
            wallAnimFirstEffect22.setInterpolator(new DecelerateInterpolator());
            AnimationSet2 wallAnimGroupSecondEffect = new AnimationSet2();
            wallAnimGroupSecondEffect.addAnimation(wallAnimFirstEffect3);
            wallAnimGroupSecondEffect.addAnimation(wallAnimFirstEffect22);
            this.glowLayer.startAnimation(wallAnimGroupSecondEffect, startTime);
            this.glowLayer.setBoundsRect(wallEff2);
            addView2(this.glowLayer);
        }
        // The card fills the view's height at a third of that height in width, centred
        // horizontally. For a 720×1280 view the width is (1280+2)/3 = 427.3, the x offset is
        // (720−427.3)/2 = 146.3, and renderBitmap gets 427×1280.
        float offsetStayTime = getCurrentSize().getHeight();
        float wallObjWidth = (getCurrentSize().getHeight() + 2.0f) / 3.0f;
        float wallObjXRightPos = (getCurrentSize().getWidth() - wallObjWidth) / 2.0f;
        this.cardBitmap = card.renderBitmap(new Rect(0, 0, (int) wallObjWidth, (int) offsetStayTime));
        try {
            getRootView2().getTextureView().beginOpacityMode();
            // Creating the texture can throw a checked exception, which is rethrown unchecked.
            // showCard then fails rather than going on without cardLayer, whose position the
            // badges and dismissCard depend on.
            this.cardLayer = new GLTexture(this.cardBitmap);
            getRootView2().getTextureView().endOpacityMode();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.cardLayer.setBoundsRect(new Rect(0, 0, (int) wallObjWidth, (int) offsetStayTime));
        // The cast happens before halving: (int)(720−427.3) = 292, then 292/2 = 146.
        this.cardLayer.setPositionXY((int) (getCurrentSize().getWidth() - wallObjWidth) / 2, 0.0f);
        // Offsets from −height/32 to +height/32 (±40 px for a height of 1280) over 2000 ms and
        // repeats. This one object is also added to the badge, badge glow and all three label
        // animations, so they move in step with the card.
        TranslateSprite translateAnim23 = new TranslateSprite(0.0f, 0.0f, -offsetStayTime / 32.0f, offsetStayTime / 32.0f);
        translateAnim23.setDuration(2000L);
        translateAnim23.setRepeatCount(-1.0f);
        translateAnim23.setRepeatMode(2);
        this.cardLayer.startAnimation(translateAnim23, startTime);
        this.cardLayer.setIndex(0);
        addView2(this.cardLayer);
        try {
            // The badge and its glow appear only when card.getCount() is below 1. Both take the
            // "new" rect as an offset from the card's position, so they sit on the card. The glow
            // also repeats a 1000 ms alpha change from 0 to 1.
            if (card.getCount() < 1) {
                this.newBadgeLayer = new GLTexture(layout, "new", "Image");
                Rect newRect2 = layout.getBounds("new");
                this.newBadgeLayer.setBoundsRect(newRect2);
                this.newBadgeLayer.setPositionXY(this.cardLayer.getPosition().x + newRect2.left, this.cardLayer.getPosition().y + newRect2.top);
                this.newBadgeLayer.startAnimation(translateAnim23, startTime);
                addView2(this.newBadgeLayer);
                this.newBadgeGlowLayer = new GLTexture(layout, "new2", "Image");
                this.newBadgeGlowLayer.setBoundsRect(newRect2);
                this.newBadgeGlowLayer.setPositionXY(this.cardLayer.getPosition().x + newRect2.left, this.cardLayer.getPosition().y + newRect2.top);
                AlphaAnimation2 alphaAnimationGlow = new AlphaAnimation2(0.0f, 1.0f);
                alphaAnimationGlow.setDuration(1000L);
                alphaAnimationGlow.setRepeatCount(-1.0f);
                alphaAnimationGlow.setRepeatMode(2);
                AnimationSet2 animGroupGlow = new AnimationSet2();
                animGroupGlow.addAnimation(alphaAnimationGlow);
                animGroupGlow.addAnimation(translateAnim23);
                this.newBadgeGlowLayer.startAnimation(animGroupGlow, startTime);
                addView2(this.newBadgeGlowLayer);
            }
        } catch (Exception e) {
            // Badge failures are only logged, so the rest of the effect still plays without the
            // badge.
            GlUtils.logError("GLEffectHuntCardView", e);
        }
        // Stars are scattered at random inside starLayerRandomRect, shifted right by the card's x
        // offset so that the rect is read relative to the card.
        Rect rectNormal = layout.getBounds("starLayerRandomRect");
        Rect rectLarge = layout.getBounds("starLayerNormalSize");
        Rect rectXLarge = layout.getBounds("starLayerBigSize");
        // There are 18 stars: indices 13 to 17 scale over 1500 ms and drift over 3000 ms, while
        // indices 0 to 12 use 1000 ms and 2000 ms.
        for (int obitsNumber = 0; obitsNumber < 18; obitsNumber++) {
            long scaleDuration;
            long translateDuration;
            if (obitsNumber > 12) {
                rectLarge.width();
                rectLarge.height();
                scaleDuration = 1500L;
                translateDuration = 3000L;
            } else {
                rectXLarge.width();
                rectXLarge.height();
                scaleDuration = 1000L;
                translateDuration = 2000L;
            }
            // abs makes the random int non-negative before the modulo by the rect's width and
            // height; a rect with zero width or height would throw ArithmeticException here.
            float newXPosition = Math.abs(RootViewController.randomInt()) % rectNormal.width() + rectNormal.left;
            float newYPosition = Math.abs(RootViewController.randomInt()) % rectNormal.height() + rectNormal.top;
            GLTexture starIllustrationView;
            try {
                starIllustrationView = new GLTexture("hunt_effect4.png");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            starIllustrationView.setPositionXY((float) (int) (newXPosition + wallObjXRightPos), (float) (int) (newYPosition + 0.0f));
            // Each star drifts by a third of the random rect's height, scales between 0.1 and 1.0
            // about its centre, fades between 0 and 1, and turns from −720 to 0 degrees over 3000
            // ms, all repeating.
            TranslateSprite translateAnim22 = new TranslateSprite(0.0f, 0.0f, 0.0f, -rectNormal.height() / 3);
            translateAnim22.setDuration(translateDuration);
            translateAnim22.setRepeatCount(-1.0f);
            GLScaleAnimation scaleAnim22 = new GLScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, GLScaleAnimation.relativeToSelf, 0.5f, GLScaleAnimation.relativeToSelf, 0.5f);
            scaleAnim22.setDuration(scaleDuration);
            scaleAnim22.setRepeatCount(-1.0f);
            scaleAnim22.setRepeatMode(2);
            AlphaAnimation2 alphaAnim22 = new AlphaAnimation2(0.0f, 1.0f);
            alphaAnim22.setDuration(1500L);
            alphaAnim22.setRepeatCount(-1.0f);
            alphaAnim22.setRepeatMode(2);
            GLRotateAnimation rotateAnim22 = new GLRotateAnimation(-720.0f, 0.0f, GLRotateAnimation.relativeToSelf, 0.5f, GLRotateAnimation.relativeToSelf, 0.5f);
            rotateAnim22.setDuration(3000L);
            rotateAnim22.setRepeatCount(-1.0f);
            // Starts are staggered, so star n begins n × 100 ms after startTime; the last star
            // (index 17) starts at 1700 ms.
            alphaAnim22.setStartOffset(obitsNumber * 100);
            scaleAnim22.setStartOffset(obitsNumber * 100);
            translateAnim22.setStartOffset(obitsNumber * 100);
            rotateAnim22.setStartOffset(obitsNumber * 100);
            AnimationSet2 animGroup22 = new AnimationSet2();
            animGroup22.addAnimation(alphaAnim22);
            animGroup22.addAnimation(translateAnim22);
            animGroup22.addAnimation(rotateAnim22);
            animGroup22.addAnimation(scaleAnim22);
            starIllustrationView.startAnimation(animGroup22, startTime);
            addView2(starIllustrationView);
        }
        // For each rarity, the title and the right label share the first image and the bottom
        // label uses the second.
        String cardRarityTitleName = "";
        String cardRaritySub1Name = "";
        String cardRaritySub2Name = "";
        Rect rect = layout.getBounds("rareViewSize");
        if (card.rarity == 1) {
            cardRarityTitleName = "hunt_get1.png";
            cardRaritySub1Name = "hunt_get1.png";
            cardRaritySub2Name = "hunt_get2.png";
        } else if (card.rarity == 2) {
            cardRarityTitleName = "hunt_rare1.png";
            cardRaritySub1Name = "hunt_rare1.png";
            cardRaritySub2Name = "hunt_rare2.png";
        } else if (card.rarity == 3) {
            cardRarityTitleName = "hunt_srare1.png";
            cardRaritySub1Name = "hunt_srare1.png";
            cardRaritySub2Name = "hunt_srare2.png";
        } else if (card.rarity == 4) {
            cardRarityTitleName = "hunt_urare1.png";
            cardRaritySub1Name = "hunt_urare1.png";
            cardRaritySub2Name = "hunt_urare2.png";
        }
        try {
            // The title is centred on the screen rect, and the right and bottom labels share one
            // position offset right by one label width. For a 720×1280 screen and a 300×100 label,
            // the title is at (210, 590) and the others at (510, 590).
            Rect centerRect = GLRenderer.getScreenRect();
            this.rareTitleLayer = new GLTexture(cardRarityTitleName, new IntSize(rect.width(), rect.height()));
            this.rareTitleLayer.setAlpha(0.5f);
            this.rareTitleLayer.setPositionXY((centerRect.width() - rect.width()) / 2, (centerRect.height() - rect.height()) / 2);
            this.rareSubLayerRight = new GLTexture(cardRaritySub1Name, new IntSize(rect.width(), rect.height()));
            this.rareSubLayerRight.setAlpha(0.5f);
            this.rareSubLayerRight.setPositionXY((centerRect.width() + rect.width()) / 2, (centerRect.height() - rect.height()) / 2);
            this.rareSubLayerBottom = new GLTexture(cardRaritySub2Name, new IntSize(rect.width(), rect.height()));
            this.rareSubLayerBottom.setAlpha(0.5f);
            this.rareSubLayerBottom.setPositionXY((centerRect.width() + rect.width()) / 2, (centerRect.height() - rect.height()) / 2);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // scaleDelta is 0.3 for every rarity up to 4 and stays 0 above 4.
        float scaleDelta = 0.0f;
        if (card.rarity <= 1) {
            scaleDelta = 0.3f;
        }
        if (card.rarity == 2) {
            scaleDelta = 0.3f;
        }
        if (card.rarity == 3) {
            scaleDelta = 0.3f;
        }
        if (card.rarity == 4) {
            scaleDelta = 0.3f;
        }
        // The title and right groups hold a 100 ms alpha step at a constant 0.5 and a 100 ms scale
        // about the centre from 5 to 5−δ on one axis and 5+δ on the other. With δ = 0.3 this ends
        // at 4.7 by 5.3. The title starts at 400 ms and the other two labels at 500 ms.
        AnimationSet2 titleAnimationGroup = new AnimationSet2();
        AnimationSet2 rightAnimationGroup = new AnimationSet2();
        AnimationSet2 bottomAnimationGroup = new AnimationSet2();
        AlphaAnimation2 titleAlphaAnimationGroup = new AlphaAnimation2(0.5f, 0.5f);
        titleAlphaAnimationGroup.setDuration(100L);
        titleAlphaAnimationGroup.setStartOffset(400L);
        titleAnimationGroup.addAnimation(titleAlphaAnimationGroup);
        GLScaleAnimation glAlphaAnimationTitle = new GLScaleAnimation(5.0f, 5.0f - scaleDelta, 5.0f, 5.0f + scaleDelta, this.rareTitleLayer.getCurrentSize().getWidth() / 2, this.rareTitleLayer.getCurrentSize().getHeight() / 2);
        glAlphaAnimationTitle.setDuration(100L);
        glAlphaAnimationTitle.setInterpolator(new AccelerateInterpolator());
        glAlphaAnimationTitle.setStartOffset(400L);
        titleAnimationGroup.addAnimation(glAlphaAnimationTitle);
        AlphaAnimation2 subRightAlphaAnimation = new AlphaAnimation2(0.5f, 0.5f);
        subRightAlphaAnimation.setDuration(100L);
        subRightAlphaAnimation.setStartOffset(500L);
        rightAnimationGroup.addAnimation(subRightAlphaAnimation);
        GLScaleAnimation glAlphaAnimationSubR = new GLScaleAnimation(5.0f, 5.0f - scaleDelta, 5.0f, 5.0f + scaleDelta, this.rareSubLayerRight.getCurrentSize().getWidth() / 2, this.rareSubLayerRight.getCurrentSize().getHeight() / 2);
        glAlphaAnimationSubR.setDuration(100L);
        glAlphaAnimationSubR.setInterpolator(new AccelerateInterpolator());
        glAlphaAnimationSubR.setStartOffset(500L);
        rightAnimationGroup.addAnimation(glAlphaAnimationSubR);
        GLScaleAnimation glAlphaAnimationSubB = new GLScaleAnimation(5.0f, 5.0f - scaleDelta, 5.0f, 5.0f + scaleDelta, this.rareSubLayerBottom.getCurrentSize().getWidth() / 2, this.rareSubLayerBottom.getCurrentSize().getHeight() / 2);
        glAlphaAnimationSubB.setDuration(100L);
        glAlphaAnimationSubB.setInterpolator(new AccelerateInterpolator());
        glAlphaAnimationSubB.setStartOffset(500L);
        bottomAnimationGroup.addAnimation(glAlphaAnimationSubB);
        AlphaAnimation2 titleAlphaAnimation = new AlphaAnimation2(0.5f, 0.5f);
        titleAlphaAnimation.setDuration(100L);
        titleAlphaAnimation.setStartOffset(500L);
        // Only the bottom label gets this fade: it goes from 0.5 to 0 between 600 and 1000 ms, and
        // fillAfter keeps it at 0.
        AlphaAnimation2 fadeOutAlphaAnimation = new AlphaAnimation2(0.5f, 0.0f);
        fadeOutAlphaAnimation.setDuration(400L);
        fadeOutAlphaAnimation.setStartOffset(600L);
        fadeOutAlphaAnimation.setFillAfter(true);
        bottomAnimationGroup.addAnimation(titleAlphaAnimation);
        bottomAnimationGroup.addAnimation(fadeOutAlphaAnimation);
        titleAnimationGroup.addAnimation(translateAnim23);
        rightAnimationGroup.addAnimation(translateAnim23);
        bottomAnimationGroup.addAnimation(translateAnim23);
        this.rareTitleLayer.startAnimation(titleAnimationGroup, startTime);
        this.rareSubLayerRight.startAnimation(rightAnimationGroup, startTime);
        this.rareSubLayerBottom.startAnimation(bottomAnimationGroup, startTime);
        addView2(this.rareTitleLayer);
        addView2(this.rareSubLayerRight);
        addView2(this.rareSubLayerBottom);
        // Rarity 1 only: 25 tinted paper pieces, each placed at a random x and started after its
        // own delay.
        if (card.rarity == 1) {
            Rect rectLittle = layout.getBounds("paperNormalSize");
            Rect rectBig = layout.getBounds("paperBigSize");
            Bitmap paper = DownloadManager.loadBitmap("hunt_paper.png");
            for (int littleSize = 0; littleSize < 25; littleSize++) {
                // One random value per piece drives its start delay, its x position and its fall
                // and sway times.
                int abs2 = Math.abs(RootViewController.randomInt());
                float fHeight;
                // The start delay in seconds comes from abs2 % 40. Pieces 0 to 10 start within 0
                // to 3.9 s, piece 15 within 0 to 19.5 s, and the others within 0.2 to 4.1 s. For
                // example, abs2 = 57 gives 17, so 1.7 s for piece 3 and 1.9 s for piece 12.
                if (littleSize <= 10) {
                    fHeight = abs2 % 40 / 10.0f;
                } else if (littleSize != 15) {
                    fHeight = (abs2 % 40 + 2.0f) / 10.0f;
                } else if (littleSize != 20) {
                    fHeight = abs2 % 40 * 5.0f / 10.0f;
                } else if (littleSize != 25) {
                    fHeight = (abs2 % 40 + 12.0f) / 10.0f;
                } else {
                    fHeight = abs2 % 40 / 10.0f;
                }
                int leafWidth;
                int randomTopRange;
                float fallFactor;
                float swayFactor;
                // Every third piece uses the big rect; its random base is multiplied by 0, so it
                // falls for 2000 ms and sways for 1000 ms. The other pieces use the little rect
                // with a base of 1 + abs2 % 4, giving falls of 5000 to 8000 ms. For example, abs2
                // = 7 gives a base of 4, a fall of 8000 ms and a sway of 1000 + 4/2 = 1002 ms.
                if (littleSize % 3 == 0) {
                    leafWidth = rectBig.width();
                    randomTopRange = rectBig.height();
                    float randomBase = abs2 % 3 * 0;
                    fallFactor = randomBase + 2.0f;
                    swayFactor = randomBase / (1 + abs2 % 3);
                } else {
                    leafWidth = rectLittle.width();
                    randomTopRange = rectLittle.height();
                    float randomBase = 1 + abs2 % 4;
                    fallFactor = randomBase + 4.0f;
                    swayFactor = randomBase / (1 + abs2 % 3);
                }
                long startOffset = (long) (fHeight * 1000.0f);
                long swayDuration = (long) (1000.0f + swayFactor);
                long fallDuration = (long) (1000.0f * fallFactor);
                Bitmap iconBitmap = BitmapMasker.applyAlphaMask(paper, PAPER_COLORS[littleSize % 7]);
                GLTexture paperIllustrationView;
                try {
                    getRootView2().getTextureView().beginOpacityMode();
                    paperIllustrationView = new GLTexture(iconBitmap);
                    getRootView2().getTextureView().endOpacityMode();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                int newX = rectBig.height() + littleSize % 20;
                int newY = 0 - rectBig.height();
                paperIllustrationView.setBoundsRect(new Rect(0, 0, leafWidth, randomTopRange));
                paperIllustrationView.setPositionXY((float) newX, (float) newY);
                // The point returned here is then reused as scratch for the animation extents: the
                // fall target is minus the little rect's height, the sway target is a random x
                // below the view width, and later it holds the two wobble sizes.
                PointF parentsViewPosition = paperIllustrationView.getPosition();
                parentsViewPosition.y = 0 - rectLittle.height();
                parentsViewPosition.x = abs2 % getCurrentSize().getWidth();
                TranslateSprite translateAnim = new TranslateSprite(0.0f, 0.0f, 0.0f, parentsViewPosition.y);
                translateAnim.setDuration(fallDuration);
                translateAnim.setStartOffset(startOffset);
                translateAnim.setInterpolator(new DecelerateInterpolator());
                TranslateSprite translateAnim2 = new TranslateSprite(0.0f, parentsViewPosition.x, 0.0f, 0.0f);
                translateAnim2.setDuration(swayDuration);
                translateAnim2.setStartOffset(startOffset);
                translateAnim2.setInterpolator(new AccelerateDecelerateInterpolator());
                // The piece spins from −720 to 0 degrees every 500 ms about its centre, 100 times
                // over. Two small translates add a repeating wobble of 300 ms and 400 ms, also
                // with 100 repeats.
                GLRotateAnimation rotateAnim = new GLRotateAnimation(-720.0f, 0.0f, leafWidth / 2, randomTopRange / 2);
                rotateAnim.setDuration(500L);
                rotateAnim.setRepeatCount(100.0f);
                rotateAnim.setStartOffset(startOffset);
                // These use integer division: a little rect 240 wide gives 4 and 2, and a rect
                // under 60 px wide gives 0 for the first.
                parentsViewPosition.y = rectLittle.width() / 60;
                parentsViewPosition.x = rectLittle.width() / 120;
                TranslateSprite translateAnimPaperX1 = new TranslateSprite(0.0f, 0.0f, 0.0f, parentsViewPosition.y);
                translateAnimPaperX1.setDuration(300L);
                translateAnimPaperX1.setStartOffset(startOffset);
                translateAnimPaperX1.setRepeatCount(100.0f);
                translateAnimPaperX1.setRepeatMode(2);
                translateAnimPaperX1.setInterpolator(new DecelerateInterpolator());
                TranslateSprite translateAnimPaperX2 = new TranslateSprite(0.0f, parentsViewPosition.x, 0.0f, 0.0f);
                translateAnimPaperX2.setDuration(400L);
                translateAnimPaperX2.setStartOffset(startOffset);
                translateAnimPaperX2.setRepeatCount(100.0f);
                translateAnimPaperX2.setRepeatMode(2);
                translateAnimPaperX2.setInterpolator(new AccelerateDecelerateInterpolator());
                AnimationSet2 animSetParent = new AnimationSet2();
                animSetParent.addAnimation(translateAnim2);
                animSetParent.addAnimation(translateAnim);
                animSetParent.addAnimation(translateAnimPaperX2);
                animSetParent.addAnimation(translateAnimPaperX1);
                paperIllustrationView.startAnimation(animSetParent, startTime);
                addView2(paperIllustrationView);
            }
        }
        layout.release();
        // Vibration is scheduled for effectForce 0 with rarity up to 2, and for any effectForce
        // other than 1 with rarity 3; rarity 4 never schedules it. For example, effectForce 2 with
        // rarity 3 schedules it, and effectForce 1 with rarity 2 does not. Even when it is
        // scheduled, nothing vibrates while vibrationDisabled is true.
        if (effectForce == 0 && card.rarity <= 2 || effectForce != 1 && card.rarity == 3) {
            // Vibrate shortly after the card appears
            this.repeatTimer = new RepeatTimer(Looper.getMainLooper());
            this.repeatTimer.startOnce(new HuntCardVibrateTask(this), 500L);
        }
        return this;
    }

    /**
     * Called by HuntCardVibrateTask. It clears the timer that just fired, so dismissCard and
     * release find nothing pending, then vibrates for 750 ms unless vibrationDisabled is set.
     */
    public void onFinished() {
        if (this.repeatTimer != null) {
            this.repeatTimer.stop();
            this.repeatTimer = null;
        }
        if (!vibrationDisabled) {
            this.vibrator = (Vibrator) RootViewController.getAppContext().getSystemService("vibrator");
            this.vibrator.vibrate(750L);
        }
    }

    @Override
    public void release() {
        if (this.repeatTimer != null) {
            this.repeatTimer.stop();
            this.repeatTimer = null;
        }
        Card.releaseCache();
        this.cardResource = null;
        GlUtils.logVerbose("GLEffectHuntCardView");
    }

    /**
     * Called from HuntCardRemoveTask after the exit animations. It stops the timer, normally the
     * one that just fired, then passes this effect to GlUtils.requestGc.
     */
    public void removeCard() {
        GlUtils.logInfo("GLEffectHuntCardView", "removeCard");
        if (this.repeatTimer != null) {
            this.repeatTimer.stop();
            this.repeatTimer = null;
            GlUtils.logInfo("GLEffectHuntCardView", "huntCardTimer != null");
        }
        GlUtils.requestGc(this);
    }

    /**
     * Starts the 400 ms exit animations and schedules removal 500 ms later. Returns false if a
     * dismissal is already under way and true otherwise. showCard must have run first:
     * rareTitleLayer is used without a null check, and an exception here is caught and returns
     * true, leaving removing set with no removal scheduled.
     */
    public boolean dismissCard() {
        if (this.removing) {
            return false;
        }
        try {
            if (!this.removing) {
                this.removing = true;
                if (this.rareSubLayerBottom != null) {
                    this.rareSubLayerBottom.setIndex(8);
                }
                // The title's translate goes to minus its height and the right label's goes to
                // plus that height in the same coordinate, so the two move apart.
                TranslateSprite translateTitle = new TranslateSprite(0.0f, -this.rareTitleLayer.getCurrentSize().getHeight(), 0.0f, 0.0f);
                TranslateSprite translateSub = new TranslateSprite(0.0f, this.rareTitleLayer.getCurrentSize().getHeight(), 0.0f, 0.0f);
                GLScaleAnimation scaleTitle = new GLScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, 1, 0.5f, 1, 0.5f);
                GLScaleAnimation scaleSub = new GLScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, 1, 0.5f, 1, 0.5f);
                translateTitle.setDuration(400L);
                translateSub.setDuration(400L);
                scaleTitle.setDuration(400L);
                scaleSub.setDuration(400L);
                translateTitle.setInterpolator(new AccelerateInterpolator());
                translateSub.setInterpolator(new AccelerateInterpolator());
                scaleTitle.setInterpolator(new AccelerateInterpolator());
                scaleSub.setInterpolator(new AccelerateInterpolator());
                translateTitle.setFillAfter(true);
                translateSub.setFillAfter(true);
                scaleTitle.setFillAfter(true);
                scaleSub.setFillAfter(true);
                // One fade object is shared by the title, the right label and the card, so all
                // three reach zero together at 400 ms and stay there because of fillAfter.
                AlphaAnimation2 alphaGroup = new AlphaAnimation2(1.0f, 0.0f);
                alphaGroup.setDuration(400L);
                alphaGroup.setInterpolator(new AccelerateInterpolator());
                alphaGroup.setFillAfter(true);
                // Holds a fixed 1.5× scale about the title's centre for 400 ms, without fillAfter.
                GLScaleAnimation scaleAnimation = new GLScaleAnimation(1.5f, 1.5f, 1.5f, 1.5f, this.rareTitleLayer.getCurrentSize().getWidth() / 2, this.rareTitleLayer.getCurrentSize().getHeight() / 2);
                scaleAnimation.setDuration(400L);
                scaleAnimation.setInterpolator(new AccelerateInterpolator());
                AnimationSet2 translateGroup = new AnimationSet2();
                translateGroup.addAnimation(translateTitle);
                translateGroup.addAnimation(scaleAnimation);
                translateGroup.addAnimation(alphaGroup);
                this.rareTitleLayer.startAnimation(translateGroup);
                if (this.rareSubLayerRight != null) {
                    GLScaleAnimation scaleAnimation2 = new GLScaleAnimation(1.5f, 1.5f, 1.5f, 1.5f, this.rareSubLayerRight.getCurrentSize().getWidth() / 2, this.rareSubLayerRight.getCurrentSize().getHeight() / 2);
                    scaleAnimation2.setDuration(400L);
                    scaleAnimation2.setInterpolator(new AccelerateInterpolator());
                    AnimationSet2 subViewAnimGroup = new AnimationSet2();
                    subViewAnimGroup.addAnimation(translateSub);
                    subViewAnimGroup.addAnimation(scaleAnimation2);
                    subViewAnimGroup.addAnimation(alphaGroup);
                    this.rareSubLayerRight.startAnimation(subViewAnimGroup);
                }
                // The rotating layer exists only for rates above 1. When it does, it keeps turning
                // while it doubles in size and fades out over 250 ms.
                if (this.rotatingLayer != null) {
                    GLScaleAnimation rotatingLayerAnim1st = new GLScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, 1, 0.5f, 1, 0.5f);
                    rotatingLayerAnim1st.setDuration(250L);
                    rotatingLayerAnim1st.setInterpolator(new AccelerateInterpolator());
                    rotatingLayerAnim1st.setFillAfter(true);
                    AlphaAnimation2 rotatingLayerAnim2nd = new AlphaAnimation2(1.0f, 0.0f);
                    rotatingLayerAnim2nd.setDuration(250L);
                    rotatingLayerAnim2nd.setInterpolator(new AccelerateInterpolator());
                    rotatingLayerAnim2nd.setFillAfter(true);
                    GLRotateAnimation rotatingLayerAnim3rd = new GLRotateAnimation(0.0f, 90.0f, this.rotatingLayer.getBoundsRect().width() / 2, this.rotatingLayer.getBoundsRect().height() / 2);
                    rotatingLayerAnim3rd.setDuration(600L);
                    rotatingLayerAnim3rd.setRepeatCount(-1.0f);
                    rotatingLayerAnim3rd.setInterpolator(new LinearInterpolator());
                    AnimationSet2 rotatingLayerAnimGroup = new AnimationSet2();
                    rotatingLayerAnimGroup.addAnimation(rotatingLayerAnim1st);
                    rotatingLayerAnimGroup.addAnimation(rotatingLayerAnim2nd);
                    rotatingLayerAnimGroup.addAnimation(rotatingLayerAnim3rd);
                    this.rotatingLayer.startAnimation(rotatingLayerAnimGroup);
                }
                // The glow's exit repeats the rotating layer's animation and takes its pivot from
                // rotatingLayer's bounds. rotatingLayer is non-null here because showCard builds
                // the glow only for rarity 3 or 4, both above 1.
                if (this.glowLayer != null) {
                    GLScaleAnimation glowLayerAnim1st = new GLScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, 1, 0.5f, 1, 0.5f);
                    glowLayerAnim1st.setDuration(250L);
                    glowLayerAnim1st.setInterpolator(new AccelerateInterpolator());
                    glowLayerAnim1st.setFillAfter(true);
                    AlphaAnimation2 glowLayerAnim2nd = new AlphaAnimation2(1.0f, 0.0f);
                    glowLayerAnim2nd.setDuration(250L);
                    glowLayerAnim2nd.setInterpolator(new AccelerateInterpolator());
                    glowLayerAnim2nd.setFillAfter(true);
                    GLRotateAnimation glowLayerAnim3rd = new GLRotateAnimation(0.0f, 90.0f, this.rotatingLayer.getBoundsRect().width() / 2, this.rotatingLayer.getBoundsRect().height() / 2);
                    glowLayerAnim3rd.setDuration(600L);
                    glowLayerAnim3rd.setRepeatCount(-1.0f);
                    glowLayerAnim3rd.setInterpolator(new LinearInterpolator());
                    AnimationSet2 glowLayerAnimGroup = new AnimationSet2();
                    glowLayerAnimGroup.addAnimation(glowLayerAnim1st);
                    glowLayerAnimGroup.addAnimation(glowLayerAnim2nd);
                    glowLayerAnimGroup.addAnimation(glowLayerAnim3rd);
                    this.glowLayer.startAnimation(glowLayerAnimGroup);
                }
                if (this.cardLayer != null) {
                    this.cardLayer.startAnimation(alphaGroup);
                }
                // This cancels a pending vibration, so dismissing within 500 ms of showCard means
                // no vibration. The field is then reused for the removal task, which fires 100 ms
                // after the 400 ms animations end.
                if (this.repeatTimer != null) {
                    this.repeatTimer.stop();
                    this.repeatTimer = null;
                }
                GlUtils.logInfo("GLEffectHuntCardView", "huntCardTimer = a");
                this.repeatTimer = new RepeatTimer(Looper.getMainLooper());
                this.repeatTimer.startOnce(new HuntCardRemoveTask(this), 500L);
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }
}
