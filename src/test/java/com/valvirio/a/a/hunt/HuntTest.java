package com.valvirio.a.a.hunt;

import static com.valvirio.commu.friend2.Home.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.card.ui.Card;
import com.valvirio.commu.friend2.Home;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.TouchButton;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import jp.co.bellatix.bookcard.GLBookView;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gesture.TouchAreaView;
import jp.co.bellatix.hunt.HuntResultScreen;
import jp.co.bellatix.hunt.HuntScene;
import jp.co.bellatix.hunt.HuntTarget;
import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.RootViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Behind;

/** The hunt and the card book from the home screen's hunt button (GL draws nothing: Java state is checked). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HuntTest {
    DoDAppDelegate app;
    SaveDataManager save;
    HuntView hunt;

    @Before
    public void home() throws Exception {
        app = Home.start();
        save = SaveDataManager.getInstance();
        save.setIntVariable("AreaMap", 1);
        save.setIntVariable("PlayerLevel", 1);
        save.setIntVariable("HuntArea4", 1); // opens area 4 (area 2 stays locked)
        save.applyLevelData();
        MainView home = new MainView(app);
        RootViewController.getInstance().onViewClosed(home, true);
        assertTrue(Behind.runUntil(() -> app.getCurrentView() == home, 10000));
        home.onTouched(find(home, 1));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof HuntView, 10000));
        hunt = (HuntView) app.getCurrentView();
        hunt.onTouched((View) get(hunt, "exitButton")); // the guide's welcome closes in place
        // the home's requests are answered first: each reply's head sets the coins (pnt111: 120)
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        assertTrue(Behind.runUntil(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty(), 10000));
        shadowOf(Looper.getMainLooper()).idle();
        save.setIntVariable("FreeHunt", 0);
    }

    @After
    public void stop() {
        Behind.stopServers();
    }

    /** The first view of the class, or the first button with the tag that reports to a delegate. */
    static <T extends View> T find(View v, Object key) {
        if (key instanceof Class ? ((Class<?>) key).isInstance(v) : v instanceof TouchButton
                && java.util.Objects.equals(key, v.getTag()) && ((TouchButton) v).delegate != null) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View b = find(((ViewGroup) v).getChildAt(i), key);
            if (b != null) return (T) b;
        }
        return null;
    }

    static void tap(Object b) throws Exception {
        ((TouchButton) b).delegate.onTouched((View) b);
    }

    /** A finger from (x, y) moved by (dx, dy), lifted at once (a flick) or after a rest. */
    static void drag(View v, float x, float y, float dx, float dy, boolean rest) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4 && dx * dx + dy * dy > 0; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, 2, x + dx * i / 4, y + dy * i / 4, 0));
        if (rest) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, 2, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + (rest ? 510 : 50), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    ModalView normalHunt() throws Exception {
        return normalHunt(0);
    }

    ModalView normalHunt(int area) throws Exception {
        hunt.onTouched((View) ((List) get(hunt, "mapButtons")).get(area));
        tap(((HuntModalView) get(hunt, "huntModalView")).normalHuntButton);
        assertTrue(Behind.runUntil(() -> hunt.getChildAt(hunt.getChildCount() - 1) instanceof ModalView, 5000));
        return (ModalView) hunt.getChildAt(hunt.getChildCount() - 1);
    }

    HuntResultScreen screen;
    HuntScene scene;
    View overlay;

    /** Pays a ticket for area 1, waits for the targets and opens the scope with two taps. */
    HuntTarget[] startHunt() throws Exception {
        save.setIntVariable("NormalTicket", 2);
        tap(find(normalHunt(), null)); // "use a ticket?" yes
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof HuntResultScreen, 10000));
        assertEquals(1, save.getIntVariable("NormalTicket"));
        screen = (HuntResultScreen) app.getCurrentView();
        scene = (HuntScene) get(get(screen, "battleView"), "hunt");
        assertTrue(Behind.runUntil(() -> scene.getShooter() != null, 5000));
        overlay = find(screen, Class.forName("jp.co.bellatix.hunt.TouchOverlayView"));
        HuntTarget[] targets = (HuntTarget[]) get(get(scene, "targets"), "targets");
        assertTrue(Behind.runUntil(() -> targets[0].hp > 0 && targets[1].hp > 0, 3000)); // out before the start
        // a tap shows the map, a second one the scope and its buttons
        drag(overlay, 235, 130, 0, 0, false);
        assertTrue(Behind.runUntil(() -> scene.isState(2), 2000));
        drag(overlay, 300, 160, 0, 0, false); // the tapped map point comes under the scope's centre
        assertTrue(Behind.runUntil(() -> scene.isState(1), 2000));
        // (300,160) of the 470x265 map is (599,319) of the 939x529 one; the scope's centre on screen is (234,132)
        assertTrue(Behind.runUntil(() -> Math.abs((int) get(scene.getShooter(), "cursorX") - 365) < 3 && Math.abs((int) get(scene.getShooter(), "cursorY") - 187) < 3, 2000));
        return targets;
    }

    /** Drags the scope's centre onto the target and presses the shot button (20 hp a shot) until it has taken the shots (a walking one is often missed: then it stands). */
    void shoot(HuntTarget target, int shots) throws Exception {
        Object shooter = scene.getShooter();
        int hp = target.hp - 20 * shots;
        for (int tries = 0; tries < 3 * shots && target.hp > hp; tries++) {
            Point a = target.getAnchor(); // to the map point under the scope's centre (234,132)
            drag(overlay, 235, 130, (int) get(shooter, "cursorX") + 234 - a.x, (int) get(shooter, "cursorY") + 132 - a.y, true);
            assertTrue(Behind.runUntil(() -> scene.getTargetDistance(target) < target.getBounds().width() * 0.32f, 2000)); // within the scope's reach
            Rect b = target.getBounds(); // and drawn where it is hit (the scope's update refreshes this rect each frame)
            assertTrue(Behind.runUntil(() -> ((GLView) get(target, "currentSprite")).getPosition().equals(b.left, b.top), 1000));
            assertEquals(1f, (float) get(get(target, "currentSprite"), "alpha"), 0); // faded in
            GLView mark = (GLView) get(target, "timerSprite"); // a rare one shows its +10 s mark over it
            if (target.isRare) assertTrue(Behind.runUntil(() -> mark.getPosition().equals(b.left + (int) get(target, "timerX"), b.top + (int) get(target, "timerY")) && (float) get(mark, "alpha") > 0, 1000));
            // fired while the weak point (a kill in one shot) stays shut until the shot lands, 200 ms on
            assertTrue(Behind.runUntil(() -> (long) get(target, "delayTimer") < 0 || (long) get(target, "delayTimer") > 300, 1000));
            int before = target.hp;
            drag(overlay, 424, 219, 0, 0, false); // the shot button
            Behind.runUntil(() -> target.hp < before, 1000);
        }
    }

    /** Shoots the target (hp 20, one shot); a tap puts the card away; time up. */
    void capture(HuntTarget target) throws Exception {
        shoot(target, 1);
        assertTrue(Behind.runUntil(() -> scene.isState(3), 1000));
        assertEquals(0, target.hp);
        float x = (float) get(target, "posX"); // it stops in its damage pose, played once (frames 36-39)
        assertTrue(Behind.runUntil(() -> (int) get(target, "animFrame") == 39, 1000) && x == (float) get(target, "posX"));
        int[] least = {255}; // the dead target stays a while, then fades out over frames
        java.util.function.BooleanSupplier faded = () -> { int a = (int) get(target, "alpha"); if (a > 0) least[0] = Math.min(least[0], a); return a == 0; };
        assertTrue(Behind.runUntil(() -> { faded.getAsBoolean(); drag(overlay, 235, 130, 0, 0, false); return scene.isState(1); }, 8000));
        if (!target.isRare) assertTrue(Behind.runUntil(faded, 15000) && least[0] < 255);
        scene.resetTimer();
        assertTrue(Behind.runUntil(() -> find(screen, HuntResultView.class) != null, 15000));
        assertTrue(Behind.game.getCodes().contains("hnt211"));
    }

    @Test
    public void aHuntFromTheMapToTheResult() throws Exception {
        HuntTarget target = startHunt()[0];
        int id = (int) get(target, "targetId");
        int left = (int) get(target, "spawnX"), top = (int) get(target, "spawnY"); // it runs about inside its move area
        java.util.Set<String> seen = new java.util.HashSet<>();
        assertTrue(Behind.runUntil(() -> { float x = (float) get(target, "posX"), y = (float) get(target, "posY");
            assertTrue(x >= left && x <= left + target.moveAreaWidth && y >= top && y <= top + target.moveAreaHeight);
            assertTrue((int) get(target, "animFrame") < 32); // in walk or run frames
            seen.add(x + "," + y); return seen.size() > 10; }, 3000));
        capture(target);
        HuntResultView result = find(screen, HuntResultView.class);
        List cards = (List) get(result, "characters");
        assertEquals(1, cards.size());
        assertEquals(id, ((Card) cards.get(0)).cardId);
        View strip = (View) get(result, "cardScroll"), card = (View) ((List) get(result, "cardViews")).get(0);
        int[] s = new int[2], c = new int[2];
        assertTrue(Behind.runUntil(() -> { strip.getLocationInWindow(s); card.getLocationInWindow(c); return card.getHeight() > 0; }, 3000));
        assertTrue(c[1] >= s[1] && c[1] + card.getHeight() <= s[1] + strip.getHeight()); // the card shows in its strip
        assertTrue(((List) get(result, "pendingPresents")).isEmpty()); // not rare
    }

    @Test
    public void aRareCatchIsSentToAFriendAsAPresent() throws Exception {
        save.setStringVariable("CorpsName", "Um93YW4="); // the registered player's name signs the present
        HuntTarget rare = startHunt()[1]; // its target has the time bonus
        assertTrue(rare.isRare);
        capture(rare);
        HuntResultView result = find(screen, HuntResultView.class);
        assertEquals(1, ((List) get(result, "pendingPresents")).size());
        // the guide asks; a tap once the message is out closes it and asks for the friends
        TouchButton close = (TouchButton) get(result, "closeButton");
        assertTrue(Behind.runUntil(() -> (int) get(get(result, "messageDialog"), "feedState") >= 2, 8000));
        close.delegate.onTouched(close);
        assertTrue(close.getParent() == null);
        assertTrue(Behind.runUntil(() -> get(result, "listButtons") != null, 5000)); // fdr110's one friend
        assertTrue(Behind.game.getCodes().contains("fdr110"));
        tap(((List) get(result, "listButtons")).get(0));
        List presents = (List) get(result, "pendingPresents");
        assertTrue(Behind.runUntil(() -> presents.isEmpty(), 5000));
        assertTrue(Behind.game.getCodes().contains("fdr271"));
        assertTrue(((View) get(result, "presentBase")).getParent() == null); // none left: the panel goes
    }

    @Test
    public void aGiantComesOutWithAWarningTakesShotsAndItsHpIsKeptForTheNextHunt() throws Exception {
        save.setIntVariable("GiantIdArea1", 3); // a giant that got away last time, with 50 hp left
        save.setIntVariable("GiantHpArea1", 50);
        HuntTarget giant = startHunt()[2];
        assertEquals(3, (int) get(giant, "targetId"));
        assertEquals(50, giant.hp);
        GLView warning = (GLView) scene.getNamedView("GLEffectHuntGiant");
        assertEquals(0, warning.getIndex()); // shown, and gone after its 4.6 s
        assertTrue(Behind.runUntil(() -> warning.getIndex() != 0, 8000));
        shoot(giant, 2); // on the map, in the scope's reach, and the shot button fires each time
        assertEquals(10, giant.hp);
        GLView base = (GLView) get(giant, "hpBase"), bar = (GLView) get(giant, "hpBar"), lost = (GLView) get(giant, "hpHit");
        Rect g = giant.getBounds(); // its HP meter over it: the HP left, then the part just lost
        assertTrue(Behind.runUntil(() -> base.getPosition().equals(g.left + (int) get(giant, "hpBaseX"), g.top + (int) get(giant, "hpBaseY")), 1000));
        float unit = (float) get(giant, "hpWidthUnit"); int max = (int) get(giant, "maxHp"); // shot from 30 to 10
        assertEquals((int) (10 * unit / max), bar.getBoundsRect().width());
        assertTrue(base.getBoundsRect().contains(bar.getBoundsRect()) && lost.getBoundsRect().left == bar.getBoundsRect().right);
        assertEquals((int) (30 * unit / max) - (int) (10 * unit / max), lost.getBoundsRect().width());
        assertTrue(Behind.runUntil(() -> lost.getBoundsRect().width() == 0, 8000)); // it stays a while, then goes
        scene.resetTimer();
        assertTrue(Behind.runUntil(() -> find(screen, HuntResultView.class) != null, 15000));
        Object message = get(get(find(screen, HuntResultView.class), "messageDialog"), "pending");
        assertTrue(message.toString().contains("event card")); // no catch: the reply's event card was added
        assertEquals(3, save.getIntVariable("GiantIdArea1"));
        assertEquals(10, save.getIntVariable("GiantHpArea1"));
    }

    @Test
    public void onArea4TheShotFreezesForAWhile() throws Exception {
        save.setIntVariable("NormalTicket", 2);
        tap(find(normalHunt(1), null));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof HuntResultScreen, 10000));
        HuntResultScreen screen = (HuntResultScreen) app.getCurrentView();
        HuntScene scene = (HuntScene) get(get(screen, "battleView"), "hunt");
        assertTrue(Behind.runUntil(() -> scene.getShooter() != null, 5000));
        View overlay = find(screen, Class.forName("jp.co.bellatix.hunt.TouchOverlayView"));
        drag(overlay, 235, 130, 0, 0, false);
        assertTrue(Behind.runUntil(() -> scene.isState(2), 2000));
        drag(overlay, 235, 130, 0, 0, false);
        assertTrue(Behind.runUntil(() -> scene.isState(1), 2000)); // the scope, where the freeze shows
        Object frozen = scene.getNamedView("GLHuntFrozenBreakView");
        java.lang.reflect.Field start = frozen.getClass().getDeclaredField("frozenStartTime");
        start.setAccessible(true);
        start.setLong(frozen, 1); // the one-in-four draw, due now
        assertTrue(Behind.runUntil(() -> scene.isState(3), 3000)); // frozen: the effect plays
        java.lang.reflect.Field rare = frozen.getClass().getDeclaredField("rareFrozen");
        rare.setAccessible(true);
        rare.setBoolean(frozen, false); // a plain freeze (three in four)
        assertTrue(Behind.runUntil(() -> (boolean) get(frozen, "timerRunning"), 10000));
        assertTrue(scene.isState(1) || scene.isState(2)); // the hunt goes on until the freeze times out
        // the shot button is iced over, the targets look frozen; 30 taps break the ice
        View ice = (View) get(frozen, "huntShot");
        Object target = ((Object[]) get(get(scene, "targets"), "targets"))[0];
        assertEquals(View.VISIBLE, ice.getVisibility());
        assertTrue((boolean) get(target, "showEffects"));
        GLView look = (GLView) get(target, "frozenSilhouette"), tapped = (GLView) get(target, "frozenTapEffect");
        assertTrue(Behind.runUntil(() -> { for (HuntTarget t : (HuntTarget[]) get(get(scene, "targets"), "targets")) // on a target
            if (look.getPosition().equals(t.getBounds().left, t.getBounds().top) && tapped.getPosition().equals(look.getPosition())) return true; return false; }, 2000));
        for (int taps = 0; taps < 30; taps++) {
            drag(overlay, 424, 219, 0, 0, false);
            Behind.runUntil(() -> false, 20);
        }
        assertEquals(0, (int) get(frozen, "frozenDamageCount"));
        assertTrue(Behind.runUntil(() -> ice.getVisibility() != View.VISIBLE, 2000));
        // the thaw lifts the targets' frozen look
        assertTrue(Behind.runUntil(() -> !(boolean) get(frozen, "timerRunning"), 20000));
        assertEquals(Long.MAX_VALUE, start.getLong(frozen));
        assertTrue(!(boolean) get(target, "showEffects"));
    }

    @Test
    public void withoutTicketsNoHuntStartsAndTheLockedAreaHasNoButton() throws Exception {
        assertEquals(2, ((List) get(hunt, "mapButtons")).size());
        save.setIntVariable("NormalTicket", 0);
        tap(find(normalHunt(), null)); // an OK notice
        Behind.runUntil(() -> false, 500);
        assertTrue(!Behind.game.getCodes().contains("hnt221"));
    }

    @Test
    public void theSpecialHuntIsPaidWithCoins() throws Exception {
        // (an SQMK build: coins, not PurchaseDialogs) more coins than the cost (300 before the first paid hunt)
        save.setIntVariable("GameCoin", 301);
        ModalView pay = specialHunt();
        tap(find(pay, null));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof HuntResultScreen, 10000));
        assertTrue(Behind.game.getCodes().contains("hnt221"));
        assertEquals(1, save.getIntVariable("PremiumFlag"));
    }

    @Test
    public void tooFewCoinsForTheSpecialHuntOpenTheStore() throws Exception {
        save.setIntVariable("GameCoin", (int) get(hunt, "cost")); // coins must be more than the cost
        tap(find(specialHunt(), null));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof com.valvirio.commu.friend2.StoreView, 10000));
        assertTrue(!Behind.game.getCodes().contains("hnt221"));
    }

    ModalView specialHunt() throws Exception {
        hunt.onTouched((View) ((List) get(hunt, "mapButtons")).get(0));
        tap(((HuntModalView) get(hunt, "huntModalView")).specialHuntButton);
        assertTrue(Behind.runUntil(() -> hunt.getChildAt(hunt.getChildCount() - 1) instanceof ModalView, 5000));
        return (ModalView) hunt.getChildAt(hunt.getChildCount() - 1);
    }

    @Test
    public void theCardBookPagesAndShowsACard() throws Exception {
        for (int id = 1; id <= 11; id++) save.addCard(Card.create(id, 1)); // both pages complete
        tap(get(hunt, "bookButton"));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof GLBookView, 10000));
        GLBookView book = (GLBookView) app.getCurrentView();
        // bok210's rewards show one at a time, a tap after each goes on; then the popup goes
        View popup = (View) get(book, "popupView");
        for (String[] reward : new String[][] {{"Iron Ore", "3"}, {"Hunt ticket", "2"}}) {
            assertTrue(Behind.runUntil(() -> (int) get(popup, "step") == 4, 10000));
            assertEquals(reward[0], ((TextView) get(popup, "contentLabel")).getText().toString());
            assertEquals(reward[1], ((TextView) get(popup, "countLabel")).getText().toString());
            assertTrue(((View) get(popup, "countLabel")).isShown());
            tap(get(popup, "hideButton"));
        }
        assertTrue(Behind.runUntil(() -> !popup.isShown(), 3000));
        assertTrue(Behind.runUntil(() -> "1/2".equals(page(book)), 5000));
        View pages = find(book, TouchAreaView.class);
        drag(pages, 150, 140, 200, 0, false);
        assertTrue(Behind.runUntil(() -> "2/2".equals(page(book)), 3000));
        drag(pages, 350, 140, -200, 0, false);
        assertTrue(Behind.runUntil(() -> "1/2".equals(page(book)), 3000));
        drag(pages, 68, 83, 0, 0, false); // the owned card in the first slot
        assertTrue(Behind.runUntil(() -> get(book, "popupCard") != null, 3000));
        tap(get(book, "backButton"));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof HuntView, 5000));
    }

    static String page(GLBookView book) {
        Object label = get(book, "pageLabel");
        return label == null ? "" : ((android.widget.TextView) label).getText().toString();
    }
}
