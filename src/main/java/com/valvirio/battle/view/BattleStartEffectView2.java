/*
 * Plays the GL intro shown before a battle. initBattle builds the belts, the card textures, the VS
 * images, the name windows and a white full-screen fade layer, and hides the belts, VS images and
 * name windows with a zero-alpha animation. Each call to playStartEffect runs the step chosen by
 * effectCount, advances the counter and asks the timer to wait before the next step. Steps 1 to 5
 * fade the screen, scroll the belts, lay out and slide in both card rows, scale in the VS images,
 * reveal the names, and finally swap the cards across and zoom VS. A later step sets started and
 * reports completion, while a touch release or skip jumps to step 99 first.
 */
package com.valvirio.battle.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.valvirio.animation.RepeatTimer;
import com.valvirio.card.ui.Card;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.effect.overlay.CompletionListener;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationFactory;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.BitmapTexture;
import jp.co.bellatix.gl.BitmapTextView;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.StopWatch;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

public class BattleStartEffectView2 extends GLView {
    /**
     * Set when playStartEffect reaches its completion branch; onFinished returns it.
     */
    private boolean started;
    /**
     * Set by skip so that completion is reported as "battle_start_skiped" instead of
     * "battle_start".
     */
    private boolean skipped;
    /**
     * Stays false until initBattle finishes, and skip does nothing before then.
     */
    private boolean initialized;
    /**
     * Current step: -1 before initBattle, 0 to 5 for the normal steps, 99 after a skip, and higher
     * once finished. playStartEffect increments it only when it is not negative.
     */
    private int effectCount;
    private CompletionListener listener;
    /**
     * Holds one BitmapTexture per player Card, built by initBattle in list order; enemyCards holds
     * the same for the enemy side.
     */
    private ArrayList playerCards;
    private ArrayList enemyCards;
    private GLTexture fadeLayer;
    private GLTexture blueBelt;
    private GLTexture redBelt;
    private GLTexture battleVs1;
    private GLTexture battleVs2;
    private GLTexture player_name_window;
    private GLTexture enemy_name_window;
    private BitmapTextView player_name;
    private BitmapTextView enemy_name;
    /**
     * These layout bounds are saved at the end of initBattle and used by steps 2, 4 and 5 to place
     * the cards and reset the belts.
     */
    private Rect player_card_rect;
    private Rect enemy_card_rect;
    private Rect blue_belt_rect;
    private Rect red_belt_rect;
    /**
     * The timer passed to initBattle, kept so that a touch can call skip with it.
     */
    private RepeatTimer pendingEffect;
    private Context context;

    public BattleStartEffectView2(Context context) {
        super();
        this.started = false;
        this.pendingEffect = null;
        this.skipped = false;
        this.initialized = false;
        this.context = context;
        this.effectCount = -1;
        this.initialized = false;
    }

    public void onTouchDown(MotionEvent event) {
        // Action 1 after masking is MotionEvent.ACTION_UP, so lifting the finger skips the intro
        // with the stored timer.
        switch(event.getAction() & MotionEvent.ACTION_MASK) {
            case 1: {
                this.skip(this.pendingEffect);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Runs one step selected by effectCount, then schedules the next through timer.delayNext with
     * the step's delay in milliseconds; for example, the default 0.5 s used by step 0 becomes 500
     * ms.
     */
    public void playStartEffect(RepeatTimer timer) {
        boolean finished = false;
        float delay = 0.5f;
        GlUtils.logFatal("BattleView_effCnt=" + this.effectCount);
        // Before initBattle the counter is -1 and is not incremented below, so each call only
        // waits 50 ms until initialization sets it to 0.
        if(this.effectCount == -1) {
            delay = 0.05f;
        }
        else if(this.effectCount == 0) {
            GlUtils.logInfo(this.getClass().getSimpleName(), "effCnt " + this.effectCount);
        }
        else if(this.effectCount == 1) {
            SoundManager.getInstance().playSe("SE7");
            AlphaAnimation2 fadeOut = new AlphaAnimation2(1.f, 0.f);
            fadeOut.setDuration(1000);
            fadeOut.setFillAfter(true);
            this.fadeLayer.startAnimation(fadeOut);
            delay = 0.1f;
            GlUtils.logInfo(this.getClass().getSimpleName(), "effCnt " + this.effectCount);
        }
        else if(this.effectCount == 2) {
            // Step 2 scrolls both belts endlessly in opposite directions, one screen width every
            // 200 ms, then spreads each card row across the screen.
            int w = this.getBoundsRect().width();
            TranslateSprite tr = new TranslateSprite(((float)(-w)), 0.f, 0.f, 0.f);
            tr.setDuration(200);
            tr.setRepeatCount(-1.f);
            tr.setInterpolator(new LinearInterpolator());
            this.blueBelt.startAnimation(tr);
            TranslateSprite tr2 = new TranslateSprite(((float)w), 0.f, 0.f, 0.f);
            tr2.setDuration(200);
            tr2.setRepeatCount(-1.f);
            tr2.setInterpolator(new LinearInterpolator());
            this.redBelt.startAnimation(tr2);
            int enemynum = this.enemyCards.size();
            float cardw = ((float)this.enemy_card_rect.width());
            float bw = ((float)this.getBoundsRect().width());
            // Slot spacing: when bw / n > cardw the cards sit edge to edge, otherwise the span bw
            // - cardw is divided by n. For bw = 1000, cardw = 300 and 5 cards, 200 <= 300 gives
            // step = 700 / 5 = 140; with 2 cards, 500 > 300 gives step = 300. With no cards the
            // float division gives infinity, step becomes cardw and the loop does not run.
            float step = bw / enemynum <= cardw ? (bw - cardw) / (enemynum + 0) : cardw;
            // Enemy slots fill from the right edge leftward; with the 5-card example they sit at x
            // = 700, 560, 420, 280 and 140.
            float posx = bw - cardw;
            float posy = ((float)this.enemy_card_rect.top);
            for(int i = 0; i < enemynum; i++) {
                BitmapTexture card = (BitmapTexture)this.enemyCards.get(i);
                if(card != null) {
                    // startX is the distance from the card's current left bound to its new slot.
                    // The view rect moves to the slot, and the sprite gets -startX as its first
                    // argument.
                    int startX = ((int)posx) - card.getBoundsRect().left;
                    card.setViewRect(((float)((int)posx)), ((float)((int)posy)), ((float)this.enemy_card_rect.width()), ((float)this.enemy_card_rect.height()));
                    TranslateSprite tr3 = new TranslateSprite(((float)(-startX)), 0.f, 0.f, 0.f);
                    tr3.setDuration(500);
                    // Each card starts 200 ms after the previous one, so card 3 waits 600 ms.
                    tr3.setStartOffset(((long)(i * 0.2f * 1000f)));
                    tr3.setFillAfter(true);
                    card.startAnimation(tr3);
                    card.setIndex(0);
                }
                // The position advances even for a null entry, so a missing card leaves an empty
                // slot.
                posx -= step;
            }
            int playernum = this.playerCards.size();
            float pcardw = ((float)this.player_card_rect.width());
            float pbw = ((float)this.getBoundsRect().width());
            // Same spacing rule as the enemy row, but player cards fill from x = 0 rightward: 0,
            // 140, 280 and so on.
            float pstep = pbw / playernum <= pcardw ? (pbw - pcardw) / (playernum + 0) : pcardw;
            float pposy = ((float)this.player_card_rect.top);
            float pposx = 0.f;
            for(int i = 0; i < playernum; i++) {
                BitmapTexture card = (BitmapTexture)this.playerCards.get(i);
                if(card != null) {
                    int startX = ((int)pposx) - card.getBoundsRect().left;
                    card.setViewRect(((float)((int)pposx)), ((float)((int)pposy)), ((float)this.player_card_rect.width()), ((float)this.player_card_rect.height()));
                    TranslateSprite tr4 = new TranslateSprite(((float)(-startX)), 0.f, 0.f, 0.f);
                    tr4.setDuration(500);
                    tr4.setStartOffset(((long)(i * 0.2f * 1000f)));
                    tr4.setFillAfter(true);
                    card.startAnimation(tr4);
                    card.setIndex(0);
                }
                pposx += pstep;
            }
            // A 1.5 s wait covers the slides of up to six cards: the sixth starts at 1000 ms and
            // ends at 1500 ms.
            delay = 1.5f;
            GlUtils.logInfo(this.getClass().getSimpleName(), "effCnt " + this.effectCount);
        }
        else if(this.effectCount == 3) {
            // Step 3 gives both VS images the factory scale animation and index 0, then waits 0.3
            // s.
            GLScaleAnimation scale = AnimationFactory.createSimpleAnimation(this.battleVs2, 0.4f, 0.5f, 0.5f);
            this.battleVs2.startAnimation(scale);
            this.battleVs2.setIndex(0);
            GLScaleAnimation scale2 = AnimationFactory.createSimpleAnimation(this.battleVs1, 0.4f, 0.5f, 0.5f);
            this.battleVs1.startAnimation(scale2);
            this.battleVs1.setIndex(0);
            delay = 0.3f;
            GlUtils.logInfo(this.getClass().getSimpleName(), "effCnt " + this.effectCount);
        }
        else if(this.effectCount == 4) {
            // Step 4 fades the white layer out again, restarts the belt scroll from the saved
            // layout rects, fades battleVs2 out and shows the name windows.
            int w_2 = this.getBoundsRect().width();
            AlphaAnimation2 fadeOut = new AlphaAnimation2(1.f, 0.f);
            fadeOut.setDuration(1000);
            fadeOut.setFillAfter(true);
            this.fadeLayer.startAnimation(fadeOut);
            // Replaces the belt bounds with blue_belt_rect, the rect saved by name at the end of
            // initBattle.
            this.blueBelt.setBoundsRect(this.blue_belt_rect);
            TranslateSprite tr5 = new TranslateSprite(((float)(-w_2)), 0.f, 0.f, 0.f);
            tr5.setDuration(200);
            tr5.setRepeatCount(-1.f);
            tr5.setInterpolator(new LinearInterpolator());
            this.blueBelt.startAnimation(tr5);
            this.redBelt.setBoundsRect(this.red_belt_rect);
            TranslateSprite tr6 = new TranslateSprite(((float)w_2), 0.f, 0.f, 0.f);
            tr6.setDuration(200);
            tr6.setRepeatCount(-1.f);
            tr6.setInterpolator(new LinearInterpolator());
            this.redBelt.startAnimation(tr6);
            AnimationSet2 vsFade = AnimationFactory.createFadeAnimation(this.battleVs2);
            AlphaAnimation2 fadeOut2 = new AlphaAnimation2(1.f, 0.f);
            fadeOut2.setDuration(1000);
            vsFade.addAnimation(fadeOut2);
            vsFade.setFillAfter(true);
            this.battleVs2.startAnimation(vsFade);
            this.battleVs2.setIndex(0);
            // Alpha 1 to 1 with zero duration and fill-after overrides the invisible animation
            // from initBattle, so both name windows and labels become fully opaque at once; one
            // instance is shared by the four views.
            AlphaAnimation2 fadeIn = new AlphaAnimation2(1.f, 1.f);
            fadeIn.setDuration(0);
            fadeIn.setFillAfter(true);
            this.player_name_window.startAnimation(fadeIn);
            this.enemy_name_window.startAnimation(fadeIn);
            this.player_name.startAnimation(fadeIn);
            this.enemy_name.startAnimation(fadeIn);
            this.player_name_window.setIndex(0);
            this.enemy_name_window.setIndex(0);
            GlUtils.logInfo(this.getClass().getSimpleName(), "effCnt " + this.effectCount);
            delay = 1.f;
        }
        else if(this.effectCount == 5) {
            // Step 5 moves each non-null player card to the enemy row's left edge and each enemy
            // card to the player row's left edge. Each card keeps its own row's top and the same
            // 200 ms stagger.
            int playernum = this.playerCards.size();
            for(int i = 0; i < playernum; i++) {
                BitmapTexture card = (BitmapTexture)this.playerCards.get(i);
                if(card != null) {
                    int left = this.enemy_card_rect.left;
                    int top = this.player_card_rect.top;
                    int startX = left - card.getBoundsRect().left;
                    card.setViewRect(((float)left), ((float)top), ((float)this.player_card_rect.width()), ((float)this.player_card_rect.height()));
                    TranslateSprite tr7 = new TranslateSprite(((float)(-startX)), 0.f, 0.f, 0.f);
                    tr7.setDuration(500);
                    tr7.setStartOffset(((long)(i * 0.2f * 1000f)));
                    tr7.setFillAfter(true);
                    card.startAnimation(tr7);
                }
            }

            int enemynum = this.enemyCards.size();
            for(int i = 0; i < enemynum; i++) {
                BitmapTexture card = (BitmapTexture)this.enemyCards.get(i);
                if(card != null) {
                    int left = this.player_card_rect.left;
                    int top = this.enemy_card_rect.top;
                    int startX = left - card.getBoundsRect().left;
                    card.setViewRect(((float)left), ((float)top), ((float)this.enemy_card_rect.width()), ((float)this.enemy_card_rect.height()));
                    TranslateSprite tr8 = new TranslateSprite(((float)(-startX)), 0.f, 0.f, 0.f);
                    tr8.setDuration(500);
                    tr8.setStartOffset(((long)(i * 0.2f * 1000f)));
                    tr8.setFillAfter(true);
                    card.startAnimation(tr8);
                }
            }

            // battleVs1 grows from half size to five times its size around its own centre over 800
            // ms, while the white layer fades back in over 500 ms.
            GLScaleAnimation gt = new GLScaleAnimation(0.5f, 5f, 0.5f, 5f, this.battleVs1.getBoundsRect().width() / 2, this.battleVs1.getBoundsRect().height() / 2);
            gt.setDuration(800);
            gt.setFillAfter(true);
            this.battleVs1.startAnimation(gt);
            this.battleVs1.setIndex(0);
            AlphaAnimation2 fadeIn = new AlphaAnimation2(0.f, 1.f);
            fadeIn.setDuration(500);
            fadeIn.setFillAfter(true);
            this.fadeLayer.startAnimation(fadeIn);
            delay = 1.f;
        }
        else if(this.effectCount == 99) {
            // The skip step runs a short factory animation on the fade layer, then waits 50 ms.
            // The counter then becomes 100, so the next call lands in the completion branch.
            AlphaAnimation2 fadeIn2 = AnimationFactory.createRotateAnimation(this.fadeLayer, 0.05f, 1.0f);
            this.fadeLayer.startAnimation(fadeIn2);
            delay = 0.05f;
        }
        else {
            // Any other value, reached after step 5 or after the skip step, ends the sequence.
            finished = true;
            delay = 0.05f;
        }

        // A negative counter is left alone so that the pre-initialization wait repeats.
        if(this.effectCount >= 0) {
            this.effectCount++;
        }

        if(timer != null) {
            timer.delayNext(((long)(delay * 1000f)));
        }

        // started is set even without a listener, but the follow-up view lookup and the callback
        // happen only when a listener is present.
        if(finished) {
            this.started = true;
            if(this.listener != null) {
                // Finds the follow-up view by name through the root renderer and gives it index 0
                // before notifying.
                BattleStartEffectView vsview = (BattleStartEffectView)((BattleGLRenderer)this.getRootView2()).findEffectView("BattleStartEffectAfterGLView");
                if(vsview != null) {
                    vsview.setIndex(0);
                }

                if(this.skipped) {
                    this.listener.onComplete("battle_start_skiped");
                }
                else {
                    this.listener.onComplete("battle_start");
                }
            }
        }
    }

    /**
     * Builds every texture for the sequence from the layout csv and the two Card lists and adds
     * each as a child; a null list gives an empty row. effectCount is set to 0 last, so
     * playStartEffect starts at step 0 only after everything exists.
     */
    public void initBattle(RepeatTimer timer, TutorialLayout csv, ArrayList player, ArrayList enemy, String enemyKey) {
        StopWatch sw = new StopWatch(this.getClass().getSimpleName(), true);
        Rect size = RootViewController.getScreenRect();
        this.setViewRect(0f, 0f, ((float)size.width()), ((float)size.height()));
        GlUtils.logInfo("BattleView", "BATTLE START EFFECT!");
        this.pendingEffect = timer;
        // A zero-duration alpha from 0 to 0 with fill-after keeps a view invisible until a later
        // step replaces its animation. This one instance is shared by the belts, VS images, name
        // windows and labels.
        AlphaAnimation2 invisible = new AlphaAnimation2(0.f, 0.f);
        invisible.setDuration(0);
        invisible.setFillAfter(true);
        this.blueBelt = csv.createGlImage("blue_belt");
        Rect r = this.blueBelt.getBoundsRect();
        int h = r.height();
        // Moves the blue belt up by height / 8.8 and keeps its height; an 88 px belt moves up 10
        // px.
        r.top -= (int)(h / 8.8f);
        r.bottom = r.top + h;
        this.blueBelt.setBoundsRect(r);
        this.addView2(this.blueBelt);
        this.blueBelt.startAnimation(invisible);
        this.redBelt = csv.createGlImage("red_belt");
        Rect r2 = this.redBelt.getBoundsRect();
        int h2 = r2.height();
        // Moves the red belt down by height / 5.7 and keeps its height; a 57 px belt moves down 10
        // px.
        r2.top += (int)(r2.height() / 5.7f);
        r2.bottom = r2.top + h2;
        this.redBelt.setBoundsRect(r2);
        this.addView2(this.redBelt);
        this.redBelt.startAnimation(invisible);
        sw.lap("create cards start.");
        // Card textures are created between beginOpacityMode and endOpacityMode on the root
        // texture view.
        this.getRootView2().getTextureView().beginOpacityMode();
        this.playerCards = new ArrayList();
        if(player != null) {
            for(int i = 0; i < player.size(); i++) {
                BitmapTexture card = new BitmapTexture(csv.getBounds("player_card"));
                // Each texture loads its Card's image. The bounds all come from the single
                // "player_card" rect, so the player cards start stacked in one place until step 2.
                card.loadBitmap(((Card)player.get(i)).getImage(), false);
                card.setBoundsRect(csv.getBounds("player_card"));
                card.setIndex(4);
                this.playerCards.add(card);
                this.addView2(card);
            }
        }

        sw.lap("create Player cards done.");
        this.enemyCards = new ArrayList();
        if(enemy != null) {
            for(int i = 0; i < enemy.size(); i++) {
                BitmapTexture card = new BitmapTexture(csv.getBounds("enemy_card"));
                card.loadBitmap(((Card)enemy.get(i)).getImage(), false);
                card.setBoundsRect(csv.getBounds("enemy_card"));
                card.setIndex(4);
                this.enemyCards.add(card);
                this.addView2(card);
            }
        }

        sw.lap("create Enemy cards done.");
        this.getRootView2().getTextureView().endOpacityMode();
        Rect vsrect = this.getBoundsRect();
        AnimationSet2 vsset = new AnimationSet2();
        // A zero-duration scale of 2 around the view's centre, combined with the invisible alpha
        // and shared by both VS images, keeps them hidden and doubled until step 3.
        GLScaleAnimation battleStartScale = new GLScaleAnimation(2f, 2f, 2f, 2f, vsrect.width() / 2, vsrect.height() / 2);
        battleStartScale.setDuration(0);
        battleStartScale.setFillAfter(true);
        vsset.addAnimation(battleStartScale);
        vsset.addAnimation(invisible);
        vsset.setFillAfter(true);
        this.battleVs1 = csv.createGlImage("battle_vs1");
        this.battleVs1.setPositionInt(vsrect.width() / 2, vsrect.height() / 2);
        this.addView2(this.battleVs1);
        this.battleVs1.startAnimation(vsset);
        this.battleVs2 = csv.createGlImage("battle_vs2");
        this.battleVs2.setPositionInt(vsrect.width() / 2, vsrect.height() / 2);
        this.addView2(this.battleVs2);
        this.battleVs2.startAnimation(vsset);
        this.player_name_window = csv.createGlImage("player_name_window");
        this.addView2(this.player_name_window);
        this.player_name_window.startAnimation(invisible);
        this.player_name_window.setIndex(4);
        this.enemy_name_window = csv.createGlImage("enemy_name_window");
        this.enemy_name_window.setIndex(4);
        this.addView2(this.enemy_name_window);
        this.enemy_name_window.startAnimation(invisible);
        TextView playerLabel = (TextView)csv.createView("player_name_label");
        Paint labelPt = playerLabel.getPaint();
        labelPt.setColor(playerLabel.getTextColors().getDefaultColor());
        this.player_name = new BitmapTextView(this.context);
        this.player_name.setBoundsRect(csv.getBounds("player_name_label"));
        this.player_name.setGravity(17);
        this.player_name.setBackgroundColor(0);
        // The player name is the saved "CorpsName" value decoded from Base64 (flag 0 is
        // Base64.DEFAULT) and built with the platform charset; the enemy name is enemyKey as
        // given.
        this.player_name.setSingleText(new String(Base64.decode(SaveDataManager.getInstance().getVariable("CorpsName"), 0)), labelPt);
        this.player_name.startAnimation(invisible);
        // Each label is a child of its name window, not of this view.
        this.player_name_window.addView2(this.player_name);
        TextView enemyLabel = (TextView)csv.createView("enemy_name_label");
        labelPt = enemyLabel.getPaint();
        labelPt.setColor(enemyLabel.getTextColors().getDefaultColor());
        this.enemy_name = new BitmapTextView(this.context);
        this.enemy_name.setBoundsRect(csv.getBounds("enemy_name_label"));
        this.enemy_name.setGravity(17);
        this.enemy_name.setBackgroundColor(0);
        this.enemy_name.setSingleText(enemyKey, labelPt);
        this.enemy_name.startAnimation(invisible);
        this.enemy_name_window.addView2(this.enemy_name);
        try {
            // A white single-pixel texture is stretched over the whole screen, and steps 1, 4, 5
            // and 99 animate its alpha. If creating it throws, the exception is swallowed and
            // fadeLayer keeps its previous value.
            this.fadeLayer = new GLTexture(GlUtils.createSinglePixelBitmap(0xFFFFFFFF));
            this.fadeLayer.setViewRect(0f, 0f, ((float)RootViewController.getScreenRect().width()), ((float)RootViewController.getScreenRect().height()));
            this.addView2(this.fadeLayer);
        }
        catch(Exception ex) {
        }

        this.player_card_rect = csv.getBounds("player_card");
        this.enemy_card_rect = csv.getBounds("enemy_card");
        this.blue_belt_rect = csv.getBounds("blue_belt");
        this.red_belt_rect = csv.getBounds("red_belt");
        this.effectCount = 0;
        this.started = false;
        this.skipped = false;
        this.initialized = true;
        sw.end("setInit");
    }

    public void setListener(CompletionListener l) {
        this.listener = l;
    }

    public boolean onFinished() {
        return this.started;
    }

    /**
     * Jumps to step 99 and runs it at once with the given timer; the call is ignored until
     * initBattle has completed.
     */
    public void skip(RepeatTimer timer) {
        if(this.initialized) {
            this.effectCount = 99;
            this.skipped = true;
            this.playStartEffect(timer);
        }
    }

    @Override
    public void release() {
        // The listener is cleared first so that no completion callback can fire afterwards. Then
        // all children are detached, and the card, belt, VS and name window textures are released
        // and their references dropped.
        this.listener = null;
        this.removeAllViews();
        if(this.playerCards != null) {
            for(BitmapTexture card : (ArrayList<BitmapTexture>)this.playerCards) {
                card.release();
            }

            this.playerCards.clear();
            this.playerCards = null;
        }

        if(this.enemyCards != null) {
            for(BitmapTexture card : (ArrayList<BitmapTexture>)this.enemyCards) {
                card.release();
            }

            this.enemyCards.clear();
            this.enemyCards = null;
        }

        if(this.blueBelt != null) {
            this.blueBelt.release();
            this.blueBelt = null;
        }

        if(this.redBelt != null) {
            this.redBelt.release();
            this.redBelt = null;
        }

        if(this.battleVs1 != null) {
            this.battleVs1.release();
            this.battleVs1 = null;
        }

        if(this.battleVs2 != null) {
            this.battleVs2.release();
            this.battleVs2 = null;
        }

        if(this.player_name == null) {
            this.player_name = null;
        }

        if(this.enemy_name == null) {
            this.enemy_name = null;
        }

        if(this.player_name_window != null) {
            this.player_name_window.release();
            this.player_name_window = null;
        }

        if(this.enemy_name_window != null) {
            this.enemy_name_window.release();
            this.enemy_name_window = null;
        }

        if(this.fadeLayer != null) {
            this.fadeLayer = null;
        }
    }
}
