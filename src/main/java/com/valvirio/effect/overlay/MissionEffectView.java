/*
 * Plays a timed full-screen overlay in four steps driven by a MissionHandler. prepare() adds a
 * transparent background, fifteen sprites reset to alpha 0 and a frame sprite, then posts message
 * 1 with no delay. Each such message calls playNextPhase(), which runs the step chosen by phase,
 * posts the next message after that step's length and then increments phase. The steps dim the
 * screen over 600 ms, fly the sprites in with a frame pulse and a white flash over 1000 ms, slide
 * and fade them out over 1500 ms, and finally call end(), which reports missionName to the
 * controller. release() cancels pending messages and frees the sprite images.
 */
package com.valvirio.effect.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.ImageFrameView;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.fentevan.payment.RootViewController;

public class MissionEffectView extends FrameLayout {

    /**
     * Drives the phase chain. Every scheduling call checks it for null, so clearing it in end() or
     * release() stops further phases.
     */
    public MissionHandler handler;
    /**
     * Passed unchanged to controller.onComplete by end(); nothing else here reads it.
     */
    public String missionName;
    /**
     * Optional; when null, end() finishes without a callback.
     */
    public CompletionListener controller = null;

    /**
     * Selects the step playNextPhase runs: 0 dim, 1 fly-in, 2 disperse, 3 end. prepare() resets it
     * to 0 and every call increments it, so a call with a value above 3 only increments.
     */
    private int phase;
    /**
     * Full-screen layer under the sprites; it stays transparent until phase 0 paints it black and
     * fades it to 0.6 alpha.
     */
    private View background;
    /**
     * Full-screen layer added last in phase 1, so the white flash draws above every sprite.
     */
    private View lightEffect;
    /**
     * Fifteen sprites fly in during phase 1 in two groups, seven from above and eight from below;
     * each sprite's frame size sets its slide distances.
     */
    private ImageFrameView mSprite;
    private ImageFrameView iSprite;
    private ImageFrameView sSprite;
    private ImageFrameView s2Sprite;
    private ImageFrameView i2Sprite;
    private ImageFrameView o1Sprite;
    private ImageFrameView nSprite;
    private ImageFrameView cSprite;
    private ImageFrameView o2Sprite;
    private ImageFrameView m2Sprite;
    private ImageFrameView pSprite;
    private ImageFrameView lSprite;
    private ImageFrameView e1Sprite;
    private ImageFrameView tSprite;
    private ImageFrameView e2Sprite;
    /**
     * Frame sprite; it starts at alpha 0 and is shown only by the pulse scheduled in phase 1.
     */
    private ImageFrameView fView;

    static {
	APKExpansionFilesDownloaderActivitya.init();
    }

    /**
     * Builds every child once; prepare() only attaches them, so one instance can replay the effect
     * until release(). Both full-screen layers are sized to RootViewController's screen rect at
     * (0,0).
     */
    public MissionEffectView(Context context) {
	super(context);
	Rect screen = RootViewController.getScreenRect();

	background = new View(RootViewController.getAppContext());
	background.setLayoutParams(ResourceUtil.createLayoutParams(0, 0, screen.width(), screen.height()));
	background.setBackgroundColor(Color.TRANSPARENT);

	lightEffect = new View(context);
	lightEffect.setLayoutParams(ResourceUtil.createLayoutParams(0, 0, screen.width(), screen.height()));
	lightEffect.setBackgroundColor(Color.TRANSPARENT);

	// sprites
	TutorialLayout dialog = new TutorialLayout("i_effect.csv");
	// Each name is looked up in the layout read from i_effect.csv; the cast throws
	// ClassCastException if a name yields a view that is not an ImageFrameView.
	mSprite = (ImageFrameView) dialog.createView("mission_comp_m1");
	iSprite = (ImageFrameView) dialog.createView("mission_comp_i1");
	sSprite = (ImageFrameView) dialog.createView("mission_comp_s1");
	s2Sprite = (ImageFrameView) dialog.createView("mission_comp_s2");
	i2Sprite = (ImageFrameView) dialog.createView("mission_comp_i2");
	o1Sprite = (ImageFrameView) dialog.createView("mission_comp_o1");
	nSprite = (ImageFrameView) dialog.createView("mission_comp_n");
	cSprite = (ImageFrameView) dialog.createView("mission_comp_c");
	o2Sprite = (ImageFrameView) dialog.createView("mission_comp_o2");
	m2Sprite = (ImageFrameView) dialog.createView("mission_comp_m2");
	pSprite = (ImageFrameView) dialog.createView("mission_comp_p");
	lSprite = (ImageFrameView) dialog.createView("mission_comp_l");
	e1Sprite = (ImageFrameView) dialog.createView("mission_comp_e1");
	tSprite = (ImageFrameView) dialog.createView("mission_comp_t");
	e2Sprite = (ImageFrameView) dialog.createView("mission_comp_e2");
	fView = (ImageFrameView) dialog.createView("mission_comp2");
	// Hidden so the frame cannot show before its phase-1 pulse; prepare() does not reset it.
	fView.setAlpha(0);
	dialog.release();
    }

    /**
     * Must run on a thread with a Looper, because MissionHandler uses the no-argument Handler
     * constructor, which binds to the calling thread's Looper and throws if there is none. It must
     * not follow release(), since the fields it adds would then be null.
     */
    public void prepare() {
	phase = 0;
	// setup and add subviews
	removeAllViews();
	// Clearing children first lets prepare run again, because adding a view that still has a
	// parent throws IllegalStateException. Children draw in add order, so the background sits at
	// the bottom.
	addView(background);

	// Each sprite is reset to alpha 0 so a replay starts hidden; phase 1 raises it again.
	addView(mSprite);
	mSprite.setAlpha(0);
	addView(iSprite);
	iSprite.setAlpha(0);
	addView(sSprite);
	sSprite.setAlpha(0);
	addView(s2Sprite);
	s2Sprite.setAlpha(0);
	addView(i2Sprite);
	i2Sprite.setAlpha(0);
	addView(o1Sprite);
	o1Sprite.setAlpha(0);
	addView(nSprite);
	nSprite.setAlpha(0);
	addView(cSprite);
	cSprite.setAlpha(0);
	addView(o2Sprite);
	o2Sprite.setAlpha(0);
	addView(m2Sprite);
	m2Sprite.setAlpha(0);
	addView(pSprite);
	pSprite.setAlpha(0);
	addView(lSprite);
	lSprite.setAlpha(0);
	addView(e1Sprite);
	e1Sprite.setAlpha(0);
	addView(tSprite);
	tSprite.setAlpha(0);
	addView(e2Sprite);
	e2Sprite.setAlpha(0);
	// Added last so the frame draws above the sprites; it keeps whatever alpha it was left with.
	addView(fView);

	// start effect sequence
	handler = null;
	handler = new MissionHandler(this);
	// A delay of 0 still queues phase 0 rather than running it inline, so it runs after prepare
	// returns.
	handler.sendEmptyMessageDelayed(1, 0);
    }

    /**
     * Runs the step for the current phase and, for steps 0 to 2, posts message 1 after that step's
     * length so the handler calls back for the next step. The increment at the end comes after
     * scheduling; this works because the delayed message runs on the same thread and cannot start
     * before this call returns.
     */
    public void playNextPhase() {
	if (phase == 0) {
	    // dim screen
	    AlphaAnimation darken = new AlphaAnimation(0, 0.6f);
	    // fillAfter keeps the 0.6 alpha after the 600 ms run, so the dim holds until the view is
	    // removed.
	    darken.setDuration(600);
	    darken.setFillAfter(true);
	    // Painted black here because the background is created transparent; the animation then
	    // scales it from clear to 60 percent.
	    background.setBackgroundColor(Color.BLACK);
	    background.startAnimation(darken);

	    // set timing
	    if (handler != null) {
		// Matches the dim's length, so the fly-in starts as the dim ends.
		handler.sendEmptyMessageDelayed(1, 600);
	    }
	} else if (phase == 1) {
	    // Offsets are absolute pixels taken from each frame, and every slide ends at the sprite's
	    // laid-out position. This group starts above its place and to the side by a share of its
	    // width that shrinks toward the middle. With frames 90 wide, m starts 90 left, i 45 left
	    // and s 30 left (integer division), s2 has no side offset, then i2 starts 30 right, o1 45
	    // right and n 90 right.
	    TranslateAnimation m1Translate = new TranslateAnimation(-mSprite.getFrame().width(), 0, -mSprite.getFrame().height(), 0);
	    TranslateAnimation i1Translate = new TranslateAnimation(-iSprite.getFrame().width() / 2, 0, -iSprite.getFrame().height(), 0);
	    TranslateAnimation s1Translate = new TranslateAnimation(-sSprite.getFrame().width() / 3, 0, -sSprite.getFrame().height(), 0);
	    TranslateAnimation s2Translate = new TranslateAnimation(0, 0, -s2Sprite.getFrame().height(), 0);
	    TranslateAnimation i2Translate = new TranslateAnimation(i2Sprite.getFrame().width() / 3, 0, -i2Sprite.getFrame().height(), 0);
	    TranslateAnimation o1Translate = new TranslateAnimation(o1Sprite.getFrame().width() / 2, 0, -o1Sprite.getFrame().height(), 0);
	    TranslateAnimation n1Translate = new TranslateAnimation(nSprite.getFrame().width(), 0, -nSprite.getFrame().height(), 0);
	    // The second group mirrors this from below, with positive Y offsets; its side shares run
	    // from a full width right at e2 to a full width left at c.
	    TranslateAnimation e2Translate = new TranslateAnimation(e2Sprite.getFrame().width(), 0, e2Sprite.getFrame().height(), 0);
	    TranslateAnimation t1Translate = new TranslateAnimation(tSprite.getFrame().width() / 2, 0, tSprite.getFrame().height(), 0);
	    TranslateAnimation e1Translate = new TranslateAnimation(e1Sprite.getFrame().width() / 3, 0, e1Sprite.getFrame().height(), 0);
	    TranslateAnimation l1Translate = new TranslateAnimation(0, 0, lSprite.getFrame().height(), 0);
	    TranslateAnimation p1Translate = new TranslateAnimation(0, 0, pSprite.getFrame().height(), 0);
	    TranslateAnimation m2Translate = new TranslateAnimation(-m2Sprite.getFrame().width() / 3, 0, m2Sprite.getFrame().height(), 0);
	    TranslateAnimation o2Translate = new TranslateAnimation(-o2Sprite.getFrame().width() / 2, 0, o2Sprite.getFrame().height(), 0);
	    TranslateAnimation c1Translate = new TranslateAnimation(-cSprite.getFrame().width(), 0, cSprite.getFrame().height(), 0);

	    // start letter sequence
	    AnimationSet m1Set = new AnimationSet(true);
	    AlphaAnimation m1Alpha = new AlphaAnimation(0, 1f);
	    ScaleAnimation m1Scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, mSprite.getFrame().width() / 2, mSprite.getFrame().height() / 2);
	    m1Set.addAnimation(m1Alpha);
	    m1Set.addAnimation(m1Translate);
	    m1Set.addAnimation(m1Scale);
	    m1Set.setDuration(200);
	    mSprite.startAnimation(m1Set);
	    // Raises the alpha that prepare cleared to 0, so the sprite stays shown after this set
	    // ends, since it does not fill after.
	    mSprite.setAlpha(255);

	    AnimationSet i1Set = new AnimationSet(true);
	    AlphaAnimation i1Alpha = new AlphaAnimation(0, 1f);
	    ScaleAnimation i1Scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, iSprite.getFrame().width() / 2, iSprite.getFrame().height() / 2);
	    i1Set.addAnimation(i1Alpha);
	    i1Set.addAnimation(i1Translate);
	    i1Set.addAnimation(i1Scale);
	    // Offsets step by 100 ms, so the seventh sprite starts at 600 and ends at 800, the wait
	    // used by the frame pulse.
	    i1Set.setStartOffset(100);
	    i1Set.setDuration(200);
	    iSprite.startAnimation(i1Set);
	    iSprite.setAlpha(255);

	    AnimationSet s1Set = new AnimationSet(true);
	    AlphaAnimation s1Alpha = new AlphaAnimation(0, 1f);
	    ScaleAnimation s1Scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, sSprite.getFrame().width() / 2, sSprite.getFrame().height() / 2);
	    s1Set.addAnimation(s1Alpha);
	    s1Set.addAnimation(s1Translate);
	    s1Set.addAnimation(s1Scale);
	    s1Set.setStartOffset(200);
	    s1Set.setDuration(200);
	    sSprite.startAnimation(s1Set);
	    sSprite.setAlpha(255);

	    AnimationSet s2Set = new AnimationSet(true);
	    AlphaAnimation s2Alpha = new AlphaAnimation(0, 1f);
	    ScaleAnimation s2Scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, s2Sprite.getFrame().width() / 2, s2Sprite.getFrame().height() / 2);
	    s2Set.addAnimation(s2Alpha);
	    s2Set.addAnimation(s2Translate);
	    s2Set.addAnimation(s2Scale);
	    s2Set.setStartOffset(300);
	    s2Set.setDuration(200);
	    s2Sprite.startAnimation(s2Set);
	    s2Sprite.setAlpha(255);

	    AnimationSet i2Set = new AnimationSet(true);
	    AlphaAnimation i2Alpha = new AlphaAnimation(0, 1f);
	    ScaleAnimation i2Scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, i2Sprite.getFrame().width() / 2, i2Sprite.getFrame().height() / 2);
	    i2Set.addAnimation(i2Alpha);
	    i2Set.addAnimation(i2Translate);
	    i2Set.addAnimation(i2Scale);
	    i2Set.setStartOffset(400);
	    i2Set.setDuration(200);
	    i2Sprite.startAnimation(i2Set);
	    i2Sprite.setAlpha(255);

	    AnimationSet o1Set = new AnimationSet(true);
	    AlphaAnimation o1Alpha = new AlphaAnimation(0, 1f);
	    ScaleAnimation o1Scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, o1Sprite.getFrame().width() / 2, o1Sprite.getFrame().height() / 2);
	    o1Set.addAnimation(o1Alpha);
	    o1Set.addAnimation(o1Translate);
	    o1Set.addAnimation(o1Scale);
	    o1Set.setStartOffset(500);
	    o1Set.setDuration(200);
	    o1Sprite.startAnimation(o1Set);
	    o1Sprite.setAlpha(255);

	    AnimationSet n1Set = new AnimationSet(true);
	    AlphaAnimation n1Alpha = new AlphaAnimation(0, 1f);
	    ScaleAnimation n1Scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, nSprite.getFrame().width() / 2, nSprite.getFrame().height() / 2);
	    n1Set.addAnimation(n1Alpha);
	    n1Set.addAnimation(n1Translate);
	    n1Set.addAnimation(n1Scale);
	    n1Set.setStartOffset(600);
	    n1Set.setDuration(200);
	    nSprite.startAnimation(n1Set);
	    nSprite.setAlpha(255);

	    AnimationSet e2Set = new AnimationSet(true);
	    AlphaAnimation e2Alpha = new AlphaAnimation(0, 1f);
	    ScaleAnimation e2Scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, e2Sprite.getFrame().width() / 2, e2Sprite.getFrame().height() / 2);
	    e2Set.addAnimation(e2Alpha);
	    e2Set.addAnimation(e2Translate);
	    e2Set.addAnimation(e2Scale);
	    // No offset, so this sprite starts together with the first group's first sprite; the two
	    // groups are paired by start time.
	    e2Set.setDuration(200);
	    e2Sprite.startAnimation(e2Set);
	    e2Sprite.setAlpha(255);

	    AnimationSet t1Set = new AnimationSet(true);
	    AlphaAnimation t1Alpha = new AlphaAnimation(0, 1f);
	    ScaleAnimation t1Scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, tSprite.getFrame().width() / 2, tSprite.getFrame().height() / 2);
	    t1Set.addAnimation(t1Alpha);
	    t1Set.addAnimation(t1Translate);
	    t1Set.addAnimation(t1Scale);
	    t1Set.setStartOffset(100);
	    t1Set.setDuration(200);
	    tSprite.startAnimation(t1Set);
	    tSprite.setAlpha(255);

	    AnimationSet e1Set = new AnimationSet(true);
	    AlphaAnimation e1Alpha = new AlphaAnimation(0, 1f);
	    ScaleAnimation e1Scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, e1Sprite.getFrame().width() / 2, e1Sprite.getFrame().height() / 2);
	    e1Set.addAnimation(e1Alpha);
	    e1Set.addAnimation(e1Translate);
	    e1Set.addAnimation(e1Scale);
	    e1Set.setStartOffset(200);
	    e1Set.setDuration(200);
	    e1Sprite.startAnimation(e1Set);
	    e1Sprite.setAlpha(255);

	    AnimationSet l1Set = new AnimationSet(true);
	    AlphaAnimation l1Alpha = new AlphaAnimation(0, 1f);
	    ScaleAnimation l1Scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, lSprite.getFrame().width() / 2, lSprite.getFrame().height() / 2);
	    l1Set.addAnimation(l1Alpha);
	    l1Set.addAnimation(l1Translate);
	    l1Set.addAnimation(l1Scale);
	    l1Set.setStartOffset(300);
	    l1Set.setDuration(200);
	    lSprite.startAnimation(l1Set);
	    lSprite.setAlpha(255);

	    AnimationSet p1Set = new AnimationSet(true);
	    AlphaAnimation p1Alpha = new AlphaAnimation(0, 1f);
	    ScaleAnimation p1Scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, pSprite.getFrame().width() / 2, pSprite.getFrame().height() / 2);
	    p1Set.addAnimation(p1Alpha);
	    p1Set.addAnimation(p1Translate);
	    p1Set.addAnimation(p1Scale);
	    // Shares the 300 ms start with the sprite before it, so this group's eight sprites fit the
	    // same 0 to 600 ms window as the other group's seven.
	    p1Set.setStartOffset(300);
	    p1Set.setDuration(200);
	    pSprite.startAnimation(p1Set);
	    pSprite.setAlpha(255);

	    AnimationSet m2Set = new AnimationSet(true);
	    AlphaAnimation m2Alpha = new AlphaAnimation(0, 1f);
	    ScaleAnimation m2Scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, m2Sprite.getFrame().width() / 2, m2Sprite.getFrame().height() / 2);
	    m2Set.addAnimation(m2Alpha);
	    m2Set.addAnimation(m2Translate);
	    m2Set.addAnimation(m2Scale);
	    m2Set.setStartOffset(400);
	    m2Set.setDuration(200);
	    m2Sprite.startAnimation(m2Set);
	    m2Sprite.setAlpha(255);

	    AnimationSet o2Set = new AnimationSet(true);
	    AlphaAnimation o2Alpha = new AlphaAnimation(0, 1f);
	    ScaleAnimation o2Scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, o2Sprite.getFrame().width() / 2, o2Sprite.getFrame().height() / 2);
	    o2Set.addAnimation(o2Alpha);
	    o2Set.addAnimation(o2Translate);
	    o2Set.addAnimation(o2Scale);
	    o2Set.setStartOffset(500);
	    o2Set.setDuration(200);
	    o2Sprite.startAnimation(o2Set);
	    o2Sprite.setAlpha(255);

	    AnimationSet c1Set = new AnimationSet(true);
	    AlphaAnimation c1Alpha = new AlphaAnimation(0, 1f);
	    ScaleAnimation c1Scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, cSprite.getFrame().width() / 2, cSprite.getFrame().height() / 2);
	    c1Set.addAnimation(c1Alpha);
	    c1Set.addAnimation(c1Translate);
	    c1Set.addAnimation(c1Scale);
	    c1Set.setStartOffset(600);
	    c1Set.setDuration(200);
	    cSprite.startAnimation(c1Set);
	    cSprite.setAlpha(255);

	    // frame animation
	    Rect frame = fView.getFrame();
	    AnimationSet frameSet = new AnimationSet(true);
	    AlphaAnimation frameAlpha = new AlphaAnimation(0, 1f);
	    // One reversed repeat runs the pulse from 0 to 1 and back over 200 ms in total. fillAfter
	    // then holds the end of the reversed pass, alpha 0 and scale 1.5.
	    frameAlpha.setDuration(100);
	    frameAlpha.setRepeatCount(1);
	    frameAlpha.setRepeatMode(Animation.REVERSE);
	    frameSet.addAnimation(frameAlpha);
	    ScaleAnimation frameScale = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, frame.width() / 2, frame.height() / 2);
	    frameScale.setDuration(100);
	    frameScale.setRepeatCount(1);
	    frameScale.setRepeatMode(Animation.REVERSE);
	    frameSet.addAnimation(frameScale);
	    frameSet.setFillAfter(true);
	    // setAnimation, unlike startAnimation, does not start the animation at once; the explicit
	    // start time set below schedules it.
	    fView.setAnimation(frameSet);
	    fView.setAlpha(255);
	    // The start is set 800 ms ahead on the animation clock, which matches the 800 ms the
	    // letter sequence takes to finish. The whole run of this animation is 200 ms.
	    frameSet.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 800);

	    // screen flash
	    AlphaAnimation flash = new AlphaAnimation(0, 0.2f);
	    // Rises to 0.2 alpha and returns to 0 over 200 ms, so fillAfter holds the layer invisible
	    // once the flash ends.
	    flash.setDuration(100);
	    flash.setRepeatCount(1);
	    flash.setRepeatMode(Animation.REVERSE);
	    flash.setFillAfter(true);
	    lightEffect.setAnimation(flash);
	    lightEffect.setBackgroundColor(Color.WHITE);
	    // Added after every sprite so it draws on top; the next prepare() detaches it through
	    // removeAllViews.
	    addView(lightEffect);
	    // Set ahead by the same 800 ms as the frame animation, so the two stay in step.
	    flash.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 800);

	    // set timing
	    if (handler != null) {
		// The 800 ms delay plus the 200 ms pulse gives 1000 ms, so dispersal starts once the frame
		// and the flash finish.
		handler.sendEmptyMessageDelayed(1, 1000);
	    }
	} else if (phase == 2) {
	    // disperse letters
	    AnimationSet m1Set = new AnimationSet(true);
	    AnimationSet i1Set = new AnimationSet(true);
	    AnimationSet s1Set = new AnimationSet(true);
	    AnimationSet s2Set = new AnimationSet(true);
	    AnimationSet i2Set = new AnimationSet(true);
	    AnimationSet o1Set = new AnimationSet(true);
	    AnimationSet n1Set = new AnimationSet(true);
	    AnimationSet c1Set = new AnimationSet(true);
	    AnimationSet o2Set = new AnimationSet(true);
	    AnimationSet m2Set = new AnimationSet(true);
	    AnimationSet p1Set = new AnimationSet(true);
	    AnimationSet l1Set = new AnimationSet(true);
	    AnimationSet e1Set = new AnimationSet(true);
	    AnimationSet t1Set = new AnimationSet(true);
	    AnimationSet e2Set = new AnimationSet(true);

	    TranslateAnimation m1Translate = new TranslateAnimation(0, -mSprite.getFrame().width(), 0, 0);
	    m1Translate.setDuration(1500);
	    TranslateAnimation i1Translate = new TranslateAnimation(0, -iSprite.getFrame().width() / 2, 0, 0);
	    i1Translate.setDuration(1500);
	    TranslateAnimation s1Translate = new TranslateAnimation(0, -sSprite.getFrame().width() / 3, 0, 0);
	    s1Translate.setDuration(1500);
	    TranslateAnimation i2Translate = new TranslateAnimation(0, i2Sprite.getFrame().width() / 3, 0, 0);
	    i2Translate.setDuration(1500);
	    TranslateAnimation o1Translate = new TranslateAnimation(0, o1Sprite.getFrame().width() / 2, 0, 0);
	    o1Translate.setDuration(1500);
	    TranslateAnimation n1Translate = new TranslateAnimation(0, nSprite.getFrame().width(), 0, 0);
	    n1Translate.setDuration(1500);
	    TranslateAnimation c1Translate = new TranslateAnimation(0, -cSprite.getFrame().width(), 0, 0);
	    c1Translate.setDuration(1500);
	    TranslateAnimation o2Translate = new TranslateAnimation(0, -o2Sprite.getFrame().width() / 2, 0, 0);
	    o2Translate.setDuration(1500);
	    TranslateAnimation m2Translate = new TranslateAnimation(0, -m2Sprite.getFrame().width() / 3, 0, 0);
	    m2Translate.setDuration(1500);
	    TranslateAnimation e1Translate = new TranslateAnimation(0, e1Sprite.getFrame().width() / 3, 0, 0);
	    e1Translate.setDuration(1500);
	    TranslateAnimation t1Translate = new TranslateAnimation(0, tSprite.getFrame().width() / 2, 0, 0);
	    t1Translate.setDuration(1500);
	    TranslateAnimation e2Translate = new TranslateAnimation(0, e2Sprite.getFrame().width() / 1, 0, 0);
	    e2Translate.setDuration(1500);

	    // This one instance goes into every set, so all the fades share a single 1500 ms duration.
	    AlphaAnimation fadeOut = new AlphaAnimation(1f, 0);
	    fadeOut.setDuration(1500);

	    m1Set.addAnimation(fadeOut);
	    m1Set.addAnimation(m1Translate);
	    i1Set.addAnimation(fadeOut);
	    i1Set.addAnimation(i1Translate);
	    s1Set.addAnimation(fadeOut);
	    s1Set.addAnimation(s1Translate);
	    // s2 gets only the fade, as do p and l below, matching the zero side offset they had when
	    // flying in.
	    s2Set.addAnimation(fadeOut);
	    i2Set.addAnimation(fadeOut);
	    i2Set.addAnimation(i2Translate);
	    o1Set.addAnimation(fadeOut);
	    o1Set.addAnimation(o1Translate);
	    n1Set.addAnimation(fadeOut);
	    n1Set.addAnimation(n1Translate);
	    c1Set.addAnimation(fadeOut);
	    c1Set.addAnimation(c1Translate);
	    o2Set.addAnimation(fadeOut);
	    o2Set.addAnimation(o2Translate);
	    m2Set.addAnimation(fadeOut);
	    m2Set.addAnimation(m2Translate);
	    p1Set.addAnimation(fadeOut);
	    l1Set.addAnimation(fadeOut);
	    e1Set.addAnimation(fadeOut);
	    e1Set.addAnimation(e1Translate);
	    t1Set.addAnimation(fadeOut);
	    t1Set.addAnimation(t1Translate);
	    e2Set.addAnimation(fadeOut);
	    e2Set.addAnimation(e2Translate);

	    mSprite.startAnimation(m1Set);
	    iSprite.startAnimation(i1Set);
	    sSprite.startAnimation(s1Set);
	    s2Sprite.startAnimation(s2Set);
	    i2Sprite.startAnimation(i2Set);
	    o1Sprite.startAnimation(o1Set);
	    nSprite.startAnimation(n1Set);
	    cSprite.startAnimation(c1Set);
	    o2Sprite.startAnimation(o2Set);
	    m2Sprite.startAnimation(m2Set);
	    pSprite.startAnimation(p1Set);
	    lSprite.startAnimation(l1Set);
	    e1Sprite.startAnimation(e1Set);
	    tSprite.startAnimation(t1Set);
	    e2Sprite.startAnimation(e2Set);

	    // set timing
	    if (handler != null) {
		// Waits out the 1500 ms dispersal before the end step.
		handler.sendEmptyMessageDelayed(1, 1500);
	    }
	} else if (phase == 3) {
	    // Nothing is posted here, so the chain stops after end().
	    end();
	}
	phase++;
    }

    /**
     * Clears handler so any later playNextPhase call schedules nothing, then reports missionName
     * to the controller if one is set. It removes neither children nor pending messages; release()
     * does that.
     */
    public void end() {
	// calls back the sequence controller to finish the effect sequence
	if (handler != null) {
	    handler = null;
	}
	if (controller != null)
	    controller.onComplete(missionName);
    }

    /**
     * Cancels any pending phase message before dropping the handler, so no step runs on the views
     * freed below. It then detaches the children and this view, recycles each ImageFrameView's
     * image and nulls the fields; the null checks let a second call skip work already done.
     */
    public void release() {
	if (handler != null) {
	    handler.removeMessages(1);
	    handler = null;
	}
	ResourceUtil.removeAllChildren(this);
	ResourceUtil.removeFromParent(this);
	if (background != null)
	    background = null;
	if (lightEffect != null)
	    lightEffect = null;
	if (mSprite != null) {
	    mSprite.recycleImage();
	    mSprite = null;
	}
	if (iSprite != null) {
	    iSprite.recycleImage();
	    iSprite = null;
	}
	if (sSprite != null) {
	    sSprite.recycleImage();
	    sSprite = null;
	}
	if (s2Sprite != null) {
	    s2Sprite.recycleImage();
	    s2Sprite = null;
	}
	if (i2Sprite != null) {
	    i2Sprite.recycleImage();
	    i2Sprite = null;
	}
	if (o1Sprite != null) {
	    o1Sprite.recycleImage();
	    o1Sprite = null;
	}
	if (nSprite != null) {
	    nSprite.recycleImage();
	    nSprite = null;
	}
	if (cSprite != null) {
	    cSprite.recycleImage();
	    cSprite = null;
	}
	if (o2Sprite != null) {
	    o2Sprite.recycleImage();
	    o2Sprite = null;
	}
	if (m2Sprite != null) {
	    m2Sprite.recycleImage();
	    m2Sprite = null;
	}
	if (pSprite != null) {
	    pSprite.recycleImage();
	    pSprite = null;
	}
	if (lSprite != null) {
	    lSprite.recycleImage();
	    lSprite = null;
	}
	if (e1Sprite != null) {
	    e1Sprite.recycleImage();
	    e1Sprite = null;
	}
	if (tSprite != null) {
	    tSprite.recycleImage();
	    tSprite = null;
	}
	if (e2Sprite != null) {
	    e2Sprite.recycleImage();
	    e2Sprite = null;
	}
	if (fView != null) {
	    fView.recycleImage();
	    fView = null;
	}
    }

}
