package com.valvirio.battle.view;

import static com.valvirio.commu.friend2.Home.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.MotionEvent;

import com.valvirio.battle.Ability;
import com.valvirio.battle.Material;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.battle.effect.BattleResultView2;
import com.valvirio.battle.effect.BattleTextLine;
import com.valvirio.battle.effect.LevelUpView;
import com.valvirio.appupdate.TitleView;
import com.valvirio.card.ui.Card;
import com.valvirio.commu.friend2.MainView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.bellatix.gl.GLView;
import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.Behind;

/** A battle and its result (card.csv: 1 a knight, 2 a slime; ability.csv; element.csv). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the battle draws RGB_565 art into its ARGB screen
public class BattleTest {
    DoDAppDelegate app;

    @Before
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Behind.startServers(new File("stubs/standin"));
        app = Behind.startGame();
        EnvironmentConfig.loadLanguage(app); // as the launcher's resource step does
        SaveDataManager.getInstance().setStringVariable("CorpsName", Base64.encodeToString("Blue".getBytes(), 0));
    }

    @After
    public void stop() {
        ScriptEventView.destroyInstance(); // as the game activity's end does
        Behind.stopServers();
    }

    @Test
    public void aFriendBattleRunsToItsResult() throws Exception {
        ArrayList deck = Card.getDeck(0);
        deck.add(Card.create(1, 5));
        ArrayList enemies = new ArrayList(Arrays.asList(Card.create(2, 1)));
        // as FriendListView does on the fdr250 reply
        BattleView battle = new BattleView(app).setupBattle(deck, enemies, "Friend", 1, 5);
        boolean[] told = {false};
        battle.bgEffect = won -> told[0] = won; // the friend list that started it
        show(battle, false);
        // the player leaves the game during the battle and comes back
        new android.app.Instrumentation().callActivityOnPause(app);
        new android.app.Instrumentation().callActivityOnResume(app);
        // the start effects, the turns, then the friend battle's result screen
        assertTrue(Behind.runUntil(() -> "endFriendBattleEffect".equals(get(battle, "timerTitle")), 30000));
        assertTrue(battle.playerWon);
        assertEquals(0, ((Card) battle.enemyCards.get(0)).hp);
        // the battle log shows its lines
        GLView log = (GLView) get(battle.effectEngine.getNamedView("battle_log_view"), "sprite");
        assertTrue(log.getViewCount() > 0);
        assertFalse(((BattleTextLine) log.getViewAt(0)).getText().isEmpty());
        Object result = battle.effectEngine.getNamedView("battle_end_effect_view");
        assertTrue(result instanceof com.valvirio.battle.effect.BattleResultView);
        // a won battle: the win banner and its stars
        assertEquals("result_win.png", get(get(result, "resultSprite"), "path"));
        // the banner's first move (phase 0) takes it to the centre of the screen
        GLView banner = (GLView) get(result, "resultSprite");
        assertTrue(Behind.runUntil(() -> (int) get(result, "phase") == 1, 5000));
        android.graphics.PointF to = (android.graphics.PointF) get(((java.util.List) get(banner.getAnimation(), "children")).get(1), "offset");
        android.graphics.Rect centred = banner.getBoundsRect();
        centred.offset((int) to.x, (int) to.y);
        assertEquals(new android.graphics.Point(235, 160), new android.graphics.Point(centred.centerX(), centred.centerY()));
        assertTrue(Behind.runUntil(() -> ((GLView) get(result, "starField")).getViewCount() > 0, 20000));
        for (Object star : ((GLView) get(result, "starField")).getViews()) assertTrue(onScreen(star));
        // its next button leads to the home screen
        assertTrue(next(battle, null));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof MainView, 10000));
        assertTrue(told[0]);
    }

    @Test
    public void aQuestBattleShowsItsRewardsAndTheLevelUpThenGoesBackToTheScript() throws Exception {
        ArrayList deck = Card.getDeck(0);
        deck.add(Card.create(1, 5));
        // as ScriptEventView.startBattle fills it for a won battle with a level up
        HashMap rewards = new HashMap(java.util.Map.of("exp", 5, "playerExp", 0, "nextExp", 5, "lvUp", 2, "beforeFriendMax", 10, "friendLimit", 15));
        // and both tickets won
        BattleView battle = new BattleView(app).setupMapBattle(deck, new ArrayList(Arrays.asList(Card.create(2, 1))),
                "Cave", 1, "BGM4", 100, true, true, -1, true, false, rewards);
        battle.enableCloseOnResult();
        battle.bgEffect = ScriptEventView.obtain();
        battle.gameMoneyCounter.set(100);
        battle.colosseumTicketCounter.set(1);
        show(battle, true);
        assertTrue(Behind.runUntil(() -> "endMapEffect".equals(get(battle, "timerTitle")), 40000));
        Object result = battle.effectEngine.getNamedView("battle_end_effect_view");
        assertTrue(result instanceof BattleResultView2);
        // the win banner back in place, centred, its stars on the screen
        assertTrue(Behind.runUntil(() -> (int) get(result, "phase") == 4, 20000));
        assertEquals(235, ((GLView) get(result, "resultTitle")).getBoundsRect().centerX());
        assertEquals(18, ((GLView) get(result, "starLayer")).getViewCount());
        for (Object star : ((GLView) get(result, "starLayer")).getViews()) assertTrue(onScreen(star));
        // the item line shows the tickets in its two frames, both on the screen
        assertTrue(((GLView) result).getViews().contains(get(result, "fieldLine3")));
        assertTrue(((GLView) get(result, "itemView")).getViews().contains(get(result, "itemTicket1")));
        assertTrue(((GLView) get(result, "itemViewSub")).getViews().contains(get(result, "itemTicket3")));
        for (String n : new String[] {"itemView", "itemTicket1", "itemViewSub", "itemTicket3"}) assertTrue(n, onScreen(get(result, n)));
        // and fades in after lines 1 and 2
        assertTrue(Behind.runUntil(() -> ((GLView) get(result, "fieldLine3")).getAnimation() == null || ((GLView) get(result, "fieldLine3")).getAnimation().getScale() == 1, 5000));
        assertTrue(next(battle, "lvUpEffect"));
        Object levelUp = battle.effectEngine.getNamedView("battle_end_effect_view");
        assertTrue(levelUp instanceof LevelUpView);
        // its UP marks lie on the screen, beside the lines that are drawn after them, under a see-through light sweep
        assertTrue(android.graphics.Color.alpha(com.valvirio.config.dialog.DownloadManager.loadBitmap("result_up_gradation.png").getPixel(0, 0)) < 255);
        for (String mark : new String[] {"upBurst1", "upBurst2"}) {
            assertTrue(mark, onScreen(get(levelUp, mark)));
            for (String line : new String[] {"line1", "line2", "line3"})
                assertFalse(mark + " under " + line, android.graphics.Rect.intersects(drawn(get(levelUp, mark)), drawn(get(levelUp, line))));
        }
        int money = SaveDataManager.getInstance().getIntVariable("GameMoney");
        assertTrue(next(battle, null));
        // the rewards are booked and the script that started the battle goes on
        assertTrue(Behind.runUntil(() -> app.getCurrentView() != battle, 5000));
        assertEquals(money + 100, SaveDataManager.getInstance().getIntVariable("GameMoney"));
        assertEquals(1, SaveDataManager.getInstance().getIntVariable("BattleCount"));
        // a lost one shows no stars
        BattleView lost = new BattleView(app).setupMapBattle(new ArrayList(Arrays.asList(Card.create(2, 1))),
                new ArrayList(Arrays.asList(Card.create(1, 5))), "Cave", 1, "BGM4", 100, false, false, -1, true, false, new HashMap());
        lost.bgEffect = ScriptEventView.obtain();
        show(lost, true);
        assertTrue(Behind.runUntil(() -> "endMapEffect".equals(get(lost, "timerTitle")), 40000));
        assertFalse(lost.playerWon);
        Object lose = lost.effectEngine.getNamedView("battle_end_effect_view");
        assertTrue(Behind.runUntil(() -> (int) get(lose, "phase") == 4, 20000));
        assertEquals(0, ((GLView) get(lose, "starLayer")).getViewCount());
    }

    @Test
    public void everyEffectOfTheDispatcherAndTheCardsRunsInABattle() throws Exception {
        // speeds E1 < P1 < E2 < P2 ...: each card kills the next slower one with its attack ability,
        // then the dead card's death ability plays (ability.csv 3101-3311; 3221 revives P1)
        int[] attacks = {3101, 3102, 3201, 3202, 3301, 3302, 3401, 3111, 3402, 3121, 3901, 3122, 3231};
        int[] deaths = {3501, 3221, 3502, 3601, 3602, 3911, 3241, 3131, 3151, 3171, 3311};
        ArrayList players = new ArrayList(), enemies = new ArrayList();
        for (int i = 0; i < 14; i++) {
            Card c = Card.create(2, 1);
            c.speed = 2 + i;
            if (i > 0) c.abilities.add(new Ability().loadById(attacks[i - 1]));
            if (i < 11) c.abilities.add(new Ability().loadById(deaths[i]));
            (i % 2 == 0 ? enemies : players).add(c);
        }
        // as FriendListView does: the outcome with the seeded random, then the battle replays it
        SaveDataManager.getInstance().setIntVariable("BattleCount", 0);
        SaveDataManager.getInstance().nextSeededRandom(1);
        assertTrue(BattleView.simulateBattle(players, enemies, 0));
        SaveDataManager.getInstance().nextSeededRandom(1);
        BattleView battle = new BattleView(app).setupBattle(players, enemies, "Friend", 1, 5);
        Behind.runUntil(() -> app.getCurrentView() instanceof TitleView, 10000);
        RootViewController.getInstance().onViewVisibilityChanged(battle, false);
        java.util.Set<String> seen = new java.util.TreeSet<>();
        assertTrue(Behind.runUntil(() -> {
            if (battle.effectEngine == null) return false;
            Object view = battle.effectEngine.getNamedView("battle_effect_view");
            // an effect counts once it plays on the card
            if (view != null) for (Object e : (java.util.List) get(view, "effects")) if (playing((jp.co.bellatix.gl.GLViewGroup) e)) seen.add(e.getClass().getSimpleName());
            Object start = battle.effectEngine.getNamedView("battle_start_effect_view");
            if (start != null && playing((jp.co.bellatix.gl.GLViewGroup) start)) seen.add("start");
            // the card effects: the attack lunge starts; the dead fade-out and revival fade-in run to their end
            for (String card : new String[] {"left_card", "right_card"}) {
                jp.co.bellatix.gl.GLView v = (jp.co.bellatix.gl.GLView) battle.effectEngine.getNamedView(card);
                if (v != null && v.getAnimation() instanceof jp.co.bellatix.gl.TranslateSprite t && t.hasStarted()) seen.add("attack");
                if (v != null && v.getAnimation() instanceof jp.co.bellatix.gl.AlphaAnimation2 a && !a.isRunningOrEnded())
                    seen.add((float) get(a, "alphaEnd") == 0 ? "dead" : "revived");
            }
            return "endFriendBattleEffect".equals(get(battle, "timerTitle"));
        }, 120000));
        assertTrue(battle.playerWon);
        java.util.Set<String> all = new java.util.TreeSet<>(Arrays.asList("start", "attack", "dead", "revived"));
        for (File f : new File("src/main/java/com/valvirio/battle/effect2").listFiles())
            if (!f.getName().matches("BattleEffectView.*|.*Listener.*")) all.add(f.getName().replace(".java", ""));
        assertEquals(all, seen);
    }

    /** Shows the battle over the title screen as a screen does, and holds a finger on it (the turns run fast). */
    private void show(BattleView battle, boolean animated) throws Exception {
        Behind.runUntil(() -> app.getCurrentView() instanceof TitleView, 10000);
        RootViewController.getInstance().onViewVisibilityChanged(battle, animated);
        assertTrue(Behind.runUntil(() -> "start".equals(get(battle, "timerTitle")), 30000));
        battle.effectView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Whether a view is drawn inside the screen. */
    private static boolean onScreen(Object view) {
        return RootViewController.getScreenRect().contains(drawn(view));
    }

    /** Where a view is drawn: at its own position plus its parents' (as GLView.draw adds them). */
    private static android.graphics.Rect drawn(Object view) {
        android.graphics.PointF at = new android.graphics.PointF();
        ((GLView) view).getAbsolutePosition(at);
        android.graphics.Rect r = ((GLView) view).getBoundsRect();
        r.offsetTo((int) at.x, (int) at.y);
        return r;
    }

    /** Waits for the result screen's next button, taps it as the player does and waits for the phase that follows. */
    private static boolean next(BattleView battle, String phase) throws Exception {
        Object screen = battle.effectEngine.getNamedView("battle_end_effect_view");
        java.lang.reflect.Field f = com.valvirio.battle.effect.ScalingTouchButton.class.getDeclaredField("view");
        f.setAccessible(true);
        jp.co.bellatix.gl.GLView button = (jp.co.bellatix.gl.GLView) f.get(screen);
        if (!Behind.runUntil(() -> button.getIndex() == 0, 20000)) return false;
        android.graphics.Rect r = button.getBoundsRect();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // a finger that slides a little on the button keeps it pressed
            if (action == MotionEvent.ACTION_UP && !(boolean) get(screen, "pressed")) return false;
            battle.effectView.onTouchEvent(MotionEvent.obtain(0, 0, action, r.centerX() + (action == MotionEvent.ACTION_MOVE ? 2 : 0), r.centerY(), 0));
        }
        return Behind.runUntil(() -> phase == null ? battle.effectEngine == null || screen != battle.effectEngine.getNamedView("battle_end_effect_view")
                : phase.equals(get(battle, "timerTitle")) && screen != battle.effectEngine.getNamedView("battle_end_effect_view"), 20000);
    }

    @Test
    public void abilitiesFollowTheirFormulas() {
        Card knight = Card.create(1, 5), slime = Card.create(2, 1);
        assertEquals(168, knight.maxHp); // level 5: +10% of the level 1 value a level
        new Ability().loadById(101).calculate(knight, slime); // fire, twice as strong on the slime's element
        assertEquals(60 - 57, slime.hp);
        slime.resetStatus();
        new Ability().loadById(0).calculate(knight, slime); // plain attack: 42 - 10 / 2 * 2
        assertEquals(60 - 32, slime.hp);
        new Ability().loadById(1301).calculate(knight, slime); // attack +20%
        slime.resetStatus();
        new Ability().loadById(0).calculate(knight, slime);
        assertEquals(60 - 40, slime.hp);
        new Ability().loadById(0).calculate(slime, knight); // weaker than the defence: still 1
        assertEquals(167, knight.hp);
        knight.setHp(10);
        new Ability().loadById(2101).calculate(knight, slime); // heal 30% of max HP
        assertEquals(60, knight.hp);
        slime.setHp(0);
        new Ability().loadById(2201).calculate(slime, slime); // revival, sure at level 100
        assertEquals(60, slime.hp);
    }

    @Test
    public void theOutcomeIsComputedAndBadSetupsAreRefused() {
        SaveDataManager.getInstance().nextSeededRandom(7);
        ArrayList knights = new ArrayList(Arrays.asList(Card.create(1, 5)));
        ArrayList slimes = new ArrayList(Arrays.asList(Card.create(2, 1), Card.create(2, 1)));
        assertTrue(BattleView.simulateBattle(knights, slimes, -1));
        assertFalse(BattleView.simulateBattle(new ArrayList(Arrays.asList(Card.create(2, 1))), knights, -1));
        // no enemy: the battle is not set up
        assertNull(new BattleView(app).setupBattle(knights, new ArrayList(), "Friend", 1, 5));
    }

    @Test
    public void materialCountsStayWithinTheirCap() {
        Material m = new Material();
        m.id = 3;
        m.count = 90;
        Material.addMaterial(m);
        Material more = new Material();
        more.id = 3;
        more.count = 20;
        Material.addMaterial(more);
        assertEquals(99, m.count);
        Material one = new Material();
        one.id = 3;
        one.count = 1;
        assertFalse(Material.canAfford(new ArrayList(Arrays.asList(one))));
        one.id = 4;
        assertTrue(Material.canAfford(new ArrayList(Arrays.asList(one))));
    }

    /** Whether a view of the effect plays: an animation set on it or a sprite of it, or its own clock running. */
    private static boolean playing(jp.co.bellatix.gl.GLViewGroup g) {
        if (g instanceof jp.co.bellatix.gl.GLView v && v.getAnimation() != null) return true;
        for (int i = 0; g instanceof jp.co.bellatix.gl.SpriteBatch b && i < b.getSpriteCount(); i++)
            if (b.getSprite(i) != null && get(b.getSprite(i), "animation") != null) return true;
        for (java.lang.reflect.Field f : g.getClass().getDeclaredFields())
            if (f.getName().matches("startTime|elapsed") && f.getType() == long.class && (long) get(g, f.getName()) > 0) return true;
        return g.getViews() != null && g.getViews().stream().anyMatch(BattleTest::playing);
    }
}
