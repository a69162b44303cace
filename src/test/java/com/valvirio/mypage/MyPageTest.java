/*
 * Builds a home from its own copy of the reply files, opens my page with the home's button tagged
 * 4, and checks what the page shows and where its buttons lead. open starts Behind's servers on
 * the copy, starts the game, fills the SaveDataManager singleton, shows a MainView and waits until
 * the page's victoryRate label has text. Buttons are reached through MailboxTest's find and tap,
 * and labels and buttons are read by field name with Home.get. text, top and button are public
 * static, and MailboxTest also uses text to read its notices.
 */
package com.valvirio.mypage;

import static com.valvirio.commu.friend2.MailboxTest.find;
import static com.valvirio.commu.friend2.MailboxTest.sent;
import static com.valvirio.commu.friend2.MailboxTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.appupdate.SupportCodeView;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.colosseum.CharacterChangeView;
import com.valvirio.commu.friend2.Home;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.SelectListView;
import com.valvirio.config.dialog.TextField;
import com.valvirio.config.dialog.TouchButton;

import java.io.File;
import java.nio.file.Files;

import jp.co.bellatix.bookcard.GLBookView;
import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.RootViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Behind;

/** My page, opened by the home screen's my page button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPageTest {
    DoDAppDelegate app;
    MyPageView page;
    SaveDataManager save;
    /**
     * This is the replies folder of the test's own copy, so rewriting a file here changes the next
     * answer to that request without touching the stubs directory.
     */
    File replies;

    /** The home screen of a team (Rowan, level 2, 100 exp, 7 quests); its my page button pressed. */
    @Before
    public void open() throws Exception {
        File dir = Files.createTempDirectory("mypage").toFile();
        // The copy is made by an external cp -r process that is waited for, so the files are in
        // place before the servers start on them.
        new ProcessBuilder("cp", "-r", "stubs/standin", dir.getPath()).start().waitFor();
        replies = new File(dir, "standin/replies");
        Behind.startServers(new File(dir, "standin"));
        app = Behind.startGame();
        save = SaveDataManager.getInstance();
        save.setStringVariable("CorpsName", Base64.encodeToString("Rowan".getBytes(), 0));
        save.setIntVariable("PlayerLevel", 2);
        save.setIntVariable("PlayerExp", 100);
        save.setIntVariable("QuestCount", 7);
        save.setIntVariable("CorpsImage", 1);
        // This is called after PlayerLevel and PlayerExp are set, so the values that depend on the
        // level follow them.
        save.applyLevelData();
        Home.prepare(app);
        save.setIntVariable("AreaMap", 1);
        MainView home = new MainView(app);
        RootViewController.getInstance().onViewClosed(home, true);
        assertTrue(Behind.runUntil(() -> app.getCurrentView() == home && home.isAttachedToWindow(), 10000));
        Behind.runUntil(() -> false, 300);   // the map's first queued scroll runs while it is shown
        tap(find(home, 4));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof MyPageView, 10000));
        page = (MyPageView) app.getCurrentView();
        // The page counts as ready once victoryRate has text, and the record checks below read
        // labels at once.
        assertTrue(Behind.runUntil(() -> text(page, "victoryRate").length() > 0, 10000));
    }

    @After
    public void stop() {
        Behind.stopServers();
    }

    public static String text(Object view, String label) {
        Object v = Home.get(view, label);
        // Anything that is not a TextView, including a missing field, gives "", and the text is
        // trimmed.
        return v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
    }

    public static View top(ViewGroup v) {
        // The last child is the one drawn on top, and getChildAt returns null when there are no
        // children.
        return v.getChildAt(v.getChildCount() - 1);
    }

    public static TouchButton button(Object view, String name) {
        return (TouchButton) Home.get(view, name);
    }

    @Test
    public void recordInquiryBookAndBack() throws Exception {
        String[] labels = {"nameClass", "nameLevel", "nameNextExp", "stageArea", "questCount", "colosseumRankLabel",
                "nameColosseumLast", "victoryCount", "victoryRate", "nameStageCode"};
        String[] shown = {"Rowan", "2", "150", "Meadow", "7", "No. 5", "No entry", "3", "0.75", "INV777"};
        // labels and shown are read in pairs by index.
        for (int i = 0; i < labels.length; i++) assertEquals(shown[i], text(page, labels[i]));
        assertEquals(1, sent("sav120"));   // 150: level table's 250 to level 3, 100 gained
        assertTrue(((ImageSubView) Home.get(page, "colosseumTypeImage")).getImageBitmap()
                .sameAs(DownloadManager.loadBitmap("record_expert_colosseum.png")));   // class 2 this week

        tap(button(page, "recordButton"));
        View modal = top(page);
        assertEquals("Your inquiry code: SC1234", text(modal, "messageLabel"));
        // The notice's untagged button starts an activity whose data string is checked below.
        tap(find(modal, null));   // its web link
        assertTrue(Behind.runUntil(() -> modal.getParent() == null, 5000));
        assertEquals("http://127.0.0.1:18080/support/", shadowOf(app).getNextStartedActivity().getDataString());

        tap(button(page, "genreButton"));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof GLBookView, 5000));
        tap(button(app.getCurrentView(), "backButton"));
        // dialogOpen must also clear, so returning from the book leaves no overlay open.
        assertTrue(Behind.runUntil(() -> app.getCurrentView() == page && !page.dialogOpen, 5000));

        tap(button(page, "backButton"));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof MainView, 10000));
    }

    @Test
    public void serialCodeAndTypeChange() throws Exception {
        tap(button(page, "cardButton"));
        SupportCodeView serial = (SupportCodeView) top(page);
        // Opening the serial code view sends one slc110, and the wait below expects the view's
        // data field to fill from its answer.
        assertEquals(1, sent("slc110"));
        // a finger opens the campaign list, a second one on its second row chooses that campaign
        SelectListView list = (SelectListView) Home.get(serial, "selectView");
        assertTrue(Behind.runUntil(() -> Home.get(serial, "data") != null, 10000));
        View chosen = (View) ((java.util.List<?>) Home.get(list, "itemViews")).get(1);
        // The row's margins give its place inside the list's content, and 4 pixels in lands inside
        // the row.
        FrameLayout.LayoutParams row = (FrameLayout.LayoutParams) chosen.getLayoutParams();
        touch((View) Home.get(list, "scrollView"), row.leftMargin + 4, row.topMargin + 4);
        touch((View) Home.get(list, "scrollView"), row.leftMargin + 4, row.topMargin + 4);
        assertEquals("32", Home.get(serial, "campaignId"));
        // the closed list shows the chosen row
        int[] at = new int[2], shown = new int[2];
        Behind.runUntil(() -> false, 300);
        list.getLocationInWindow(at);
        chosen.getLocationInWindow(shown);
        // After 300 ms the list and the chosen row share a top edge in window coordinates.
        assertEquals(at[1], shown[1]);
        TextField code = (TextField) Home.get(serial, "codeField");
        // This code has 15 characters against the 16 accepted below, and the single slc210
        // asserted later shows it sent nothing.
        code.setText("ABCD1234EFGH567");   // one letter short: refused on the spot
        tap(button(serial, "okButton"));
        assertEquals("Choose a campaign and enter the whole code.", text(top(serial), "messageLabel"));
        code.setText("ABCD1234EFGH5678");
        tap(button(serial, "okButton"));
        assertEquals(1, sent("slc210"));
        assertTrue(Behind.runUntil(() -> "The code was accepted.".equals(text(top(serial), "messageLabel")), 10000));
        tap(find(top(serial), null));
        // The next slc210 answer carries result 0, so the same code is refused this time.
        Files.write(new File(replies, "slc210.xml").toPath(), // the server refuses it
                "<node_root><node_head><result>OK</result><m_status>20</m_status></node_head><node_data><result>0</result></node_data></node_root>".getBytes());
        tap(button(serial, "okButton"));
        assertTrue(Behind.runUntil(() -> "The code was not accepted.".equals(text(top(serial), "messageLabel")), 10000));
        tap(find(top(serial), null));
        tap(button(serial, "closeButton"));
        assertTrue(Behind.runUntil(() -> serial.getParent() == null, 5000));

        save.setIntVariable("CorpsImage", 2);   // the second type, taken before
        tap(button(page, "memberButton"));
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof CharacterChangeView, 10000));
        CharacterChangeView types = (CharacterChangeView) app.getCurrentView();
        assertEquals("Wren", text(types, "nameLabel"));
        // Tag 0 picks the first type, which sets CorpsImage back to 1.
        tap(find(types, 0));
        assertEquals("Rowan", text(types, "nameLabel"));
        assertEquals(1, save.getIntVariable("CorpsImage"));
        save.setIntVariable("CharLock2", 1);   // the second type locked now: shown, not taken
        tap(find(types, 1));
        assertEquals("???", text(types, "nameLabel"));
        assertEquals(1, save.getIntVariable("CorpsImage"));
        // its back button returns to my page, which opened it
        tap(button(types, "backButton"));
        // The wait also requires the transition to finish, so later steps find the page settled.
        assertTrue(Behind.runUntil(() -> app.getCurrentView() == page && !app.isTransitioning(), 10000));
    }

    static void touch(View v, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart make one tap, with a meta state of 0.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }
}
