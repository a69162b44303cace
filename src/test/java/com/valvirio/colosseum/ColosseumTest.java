package com.valvirio.colosseum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.battle.view.BattleView;
import com.valvirio.card.ui.Card;
import com.valvirio.commu.friend2.MailboxTest;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.commu.friend2.Home;
import com.valvirio.commu.friend2.MainView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.RootViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Behind;

/** The colosseum from the home screen's button (csm110 info, entry, character change, battle). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColosseumTest {
    DoDAppDelegate app;
    ColosseumView colosseum;

    @Before
    public void open() throws Exception {
        app = Home.start();
        SaveDataManager.getInstance().setIntVariable("ColosseumTicket", 2);
        SaveDataManager.getInstance().setStringVariable("CorpsName", "Qmx1ZQ==");
        MainView home = new MainView(app);
        RootViewController.getInstance().onViewClosed(home, true);
        assertTrue(Behind.runUntil(() -> app.getCurrentView() == home && home.isAttachedToWindow(), 10000));
        press(home);
    }

    /** Presses the home screen's colosseum button (tag 2). */
    void press(MainView home) throws Exception {
        for (Object b : (java.util.List<?>) Home.get(home, "buttonViews"))
            if (((View) b).getTag().equals(2)) home.onTouched((View) b);
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof ColosseumView, 10000));
        colosseum = (ColosseumView) app.getCurrentView();
    }

    @After
    public void stop() {
        Behind.stopServers();
    }

    /** Waits for the csm110 reply's class windows. */
    void info() throws Exception {
        assertTrue(Behind.runUntil(() -> Home.get(colosseum, "admissionButton1") != null, 10000));
    }

    /** Goes home and opens the colosseum again, the stand-in now answering with one text of its replies changed. */
    void reopen(String text, String changed) throws Exception {
        Path src = Path.of("stubs/standin"), dir = Files.createTempDirectory("colo");
        for (Path p : (Iterable<Path>) Files.walk(src)::iterator)
            if (Files.isDirectory(p)) Files.createDirectories(dir.resolve(src.relativize(p).toString()));
            else Files.writeString(dir.resolve(src.relativize(p).toString()), Files.readString(p, StandardCharsets.ISO_8859_1).replace(text, changed), StandardCharsets.ISO_8859_1);
        Behind.stopServers();
        Behind.startServers(dir.toFile());
        MailboxTest.tap((TouchButton) Home.get(colosseum, "backButton"));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof MainView, 10000));
        press((MainView) app.getCurrentView());
        info();
    }

    @Test
    public void theInfoShowsTheClassesTicketsAndRanking() throws Exception {
        info();
        assertEquals(1, java.util.Collections.frequency(Behind.game.getCodes(), "csm110"));
        assertEquals(4, SaveDataManager.getInstance().getIntVariable("GAColosseumWin"));
        assertEquals(View.VISIBLE, ((View) Home.get(colosseum, "classWindow1")).getVisibility());
        TextView time = (TextView) Home.get(colosseum, "limitText");
        assertTrue(Behind.runUntil(() -> time.getText().toString().startsWith("1 days 02:"), 5000));
        // entering with an empty colosseum deck: a message, and nothing is sent
        MailboxTest.tap((TouchButton) Home.get(colosseum, "admissionButton1"));
        assertEquals(true, Home.get(colosseum, "isCall"));
        assertFalse(Behind.game.getCodes().contains("csm210"));
        // its OK closes it
        MailboxTest.tap((TouchButton) Home.get(colosseum.getChildAt(colosseum.getChildCount() - 1), "okButton"));
        assertTrue(Behind.runUntil(() -> Boolean.FALSE.equals(Home.get(colosseum, "isCall")), 5000));
        // an expert-class player between matches sees the chain time left count down, on one line of its window
        reopen("<coliseum_id>11</coliseum_id><is_matching>0</is_matching><is_chain>0</is_chain><rest_chain>0<", "<coliseum_id>12</coliseum_id><is_matching>0</is_matching><is_chain>0</is_chain><rest_chain>300<");
        TextView chain = (TextView) Home.get(colosseum, "chainTimeText");
        assertTrue(Behind.runUntil(() -> chain.getText().toString().startsWith("00:04:5"), 3000));
        String first = chain.getText().toString();
        assertTrue(Behind.runUntil(() -> chain.getText().toString().compareTo(first) < 0, 3000));
        assertTrue(chain.isShown() && chain.getLineCount() == 1 && ((View) chain.getParent()).getParent() == Home.get(colosseum, "classWindow2"));
        // newcomers kept out: a player in a match in the expert class may still enter it
        reopen("<coliseum_id>11</coliseum_id><is_matching>0</is_matching><is_chain>0</is_chain><rest_chain>0</rest_chain><rest_keepout>0<", "<coliseum_id>12</coliseum_id><is_matching>1</is_matching><is_chain>0</is_chain><rest_chain>0</rest_chain><rest_keepout>600<");
        assertTrue(((TouchButton) Home.get(colosseum, "admissionButton2")).delegate != null);
        // Rules opens the rule page while the colosseum runs
        MailboxTest.tap((TouchButton) Home.get(colosseum, "ruleButton"));
        assertTrue(colosseum.getChildAt(colosseum.getChildCount() - 1) instanceof com.valvirio.appupdate.TitleWebView);
    }

    @Test
    public void anEntryListsTheOpponentsAndTheBattleIsFoughtToItsResult() throws Exception {
        Card.getDeck(1).add(Card.create(1, 5));
        SaveDataManager.getInstance().setIntVariable("PlayerLevel", 15);
        info();
        // a player in no class yet enters the expert class after the timer has ticked; the entry spends a ticket
        reopen("<group_id>1</group_id><coliseum_id>11<", "<group_id>1</group_id><coliseum_id>0<");
        TextView time = (TextView) Home.get(colosseum, "limitText");
        assertTrue(Behind.runUntil(() -> time.getText().toString().startsWith("1 days"), 5000));
        MailboxTest.tap((TouchButton) Home.get(colosseum, "admissionButton2"));
        assertTrue(Behind.runUntil(() -> Behind.game.getCodes().contains("csm210"), 10000));
        assertEquals(1, SaveDataManager.getInstance().getIntVariable("ColosseumTicket"));
        assertTrue(Behind.runUntil(() -> Home.get(colosseum, "listWindow") != null && ((View) Home.get(colosseum, "listWindow")).isShown(), 10000));
        // the opponent not fought yet has a battle button, the one already beaten has none
        TouchButton fight = MailboxTest.find((View) Home.get(colosseum, "listWindow"), 0);
        assertEquals(null, MailboxTest.find((View) Home.get(colosseum, "listWindow"), 1));
        MailboxTest.tap(fight);
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof BattleView, 10000));
        assertTrue(Behind.game.getCodes().contains("csm220"));
        BattleView battle = (BattleView) app.getCurrentView();
        assertTrue(Behind.runUntil(() -> "endColosseumEffect".equals(Home.get(battle, "timerTitle")), 40000));
        Object result = ((jp.co.bellatix.gl.GLRenderer) Home.get(battle, "effectEngine")).getNamedView("battle_end_effect_view");
        assertTrue(result instanceof com.valvirio.battle.effect.ColosseumResultView);
        assertTrue(Behind.runUntil(() -> Integer.valueOf(4).equals(Home.get(result, "state")), 20000));
        // a won battle's stars, on the screen
        assertEquals(true, Home.get(result, "won"));
        assertEquals(18, ((jp.co.bellatix.gl.GLView) Home.get(result, "starLayer")).getViewCount());
        for (Object star : ((jp.co.bellatix.gl.GLView) Home.get(result, "starLayer")).getViews()) assertTrue(RootViewController.getScreenRect().contains(((jp.co.bellatix.gl.GLView) star).getBoundsRect()));
        // the battles, wins and losses lie on the line they are nested in, the win streak on its own
        for (String[] n : new String[][] {{"colosseumLine1", "battleLabel"}, {"colosseumLine1", "winLabel"}, {"colosseumLine1", "loseLabel"}, {"colosseumLine2", "victoriesLabel"}}) {
            android.graphics.Rect line = ((jp.co.bellatix.gl.GLView) Home.get(result, n[0])).getBoundsRect();
            line.offsetTo(0, 0);
            assertTrue(n[1], line.contains(((jp.co.bellatix.gl.GLView) Home.get(result, n[1])).getBoundsRect()));
        }
        // csm220 tells of no win chain: no chain line
        assertFalse(((jp.co.bellatix.gl.GLView) result).getViews().contains(Home.get(result, "colosseumLine3")));
        // the end effect's next button, then the colosseum's result screen, whose next button (twice) leads to the colosseum
        java.lang.reflect.Field f = com.valvirio.battle.effect.ScalingTouchButton.class.getDeclaredField("view");
        f.setAccessible(true);
        android.graphics.Rect next = ((jp.co.bellatix.gl.GLView) f.get(result)).getBoundsRect();
        ((com.valvirio.battle.effect.ScalingTouchButton) result).onTouchEvent(android.view.MotionEvent.obtain(0, 0, 1, next.centerX(), next.centerY(), 0));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof ColosseumResultView, 30000));
        ColosseumResultView shown = (ColosseumResultView) app.getCurrentView();
        assertEquals(40, SaveDataManager.getInstance().getIntVariable("GAColosseumPoint"));
        // the reward window's own image, then its two rewards side by side
        android.view.ViewGroup rewards = (android.view.ViewGroup) Home.get(shown, "rewardWindow");
        assertEquals(3, rewards.getChildCount());
        assertTrue(((ImageSubView) rewards.getChildAt(2)).getRect().left >= ((ImageSubView) rewards.getChildAt(1)).getRect().right);
        for (int i = 0; i < 4 && !(app.getCurrentView() instanceof ColosseumView); i++) {
            assertTrue(Behind.runUntil(() -> app.getCurrentView() != shown || ((View) Home.get(shown, "nextButton")).getVisibility() == View.VISIBLE, 20000));
            // on page 2, page 1's rows have slid off the screen
            for (String n : new String[] {"line1", "winLine", "perfectLine", "streakLine", "chainLine", "totalLine"})
                if (app.getCurrentView() == shown && ((View) Home.get(shown, n)).getVisibility() == View.GONE)
                    assertTrue(n, ((ImageSubView) Home.get(shown, n)).getRect().right + (float) Home.get(((View) Home.get(shown, n)).getAnimation(), "mToXValue") <= 0);
            if (app.getCurrentView() == shown) MailboxTest.tap((TouchButton) Home.get(shown, "nextButton"));
        }
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof ColosseumView, 20000));
        // an entry refused as newcomers are kept out gives back the ticket it took, no more
        colosseum = (ColosseumView) app.getCurrentView();
        reopen("</rest_close><rest_keepout>0<", "</rest_close><rest_keepout>120<");
        MailboxTest.tap((TouchButton) Home.get(colosseum, "admissionButton1"));
        assertTrue(Behind.runUntil(() -> Behind.game.getCodes().contains("csm210") && Boolean.TRUE.equals(Home.get(colosseum, "isCall")), 10000));
        assertEquals("This colosseum has closed.", com.valvirio.mypage.MyPageTest.text(colosseum.getChildAt(colosseum.getChildCount() - 1), "messageLabel"));
        assertEquals(1, SaveDataManager.getInstance().getIntVariable("ColosseumTicket"));
    }

    @Test
    public void theCharacterChangeOpensAndTheBackButtonsLeadHome() throws Exception {
        info();
        MailboxTest.tap((TouchButton) Home.get(colosseum, "charaChangeButton"));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof CharacterChangeView, 10000));
        MailboxTest.tap((TouchButton) Home.get(app.getCurrentView(), "backButton"));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof ColosseumView, 10000));
        colosseum = (ColosseumView) app.getCurrentView();
        info();
        MailboxTest.tap((TouchButton) Home.get(colosseum, "backButton"));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof MainView, 10000));
    }

    @Test
    public void afterTheCloseTheRewardButtonOpensTheRewardPage() throws Exception {
        info();
        // the same stand-in answers, but the colosseum closed a minute ago
        reopen("<rest_close>93600<", "<rest_close>-60<");
        MailboxTest.tap((TouchButton) Home.get(colosseum, "rewardCheckButton2"));
        View page = colosseum.getChildAt(colosseum.getChildCount() - 1);
        assertTrue(page instanceof com.valvirio.appupdate.TitleWebView);
        // the expert class's own prize page
        assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) Home.get(page, "webView")).getLastLoadedUrl().endsWith("reward2/"));
    }
}
