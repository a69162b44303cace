/*
 * Robolectric tests that drive the community screen with real taps, covering the point exchange,
 * search, a player's page, messages, the friend battle, trades and presents. Each test begins with
 * friends(), which starts the game, logs in and opens the friend list. page() builds on that list
 * to open a recommended player's page, and compose() waits for the compose screen that a button
 * there opens. Progress is checked by polling with Behind.runUntil for the expected view and by
 * counting the request codes the game sent. SaveDataManager, the card deck and the material list
 * are process-wide singletons, so each test sets the values it depends on before tapping.
 */
package com.valvirio.commu.friend;

import static com.valvirio.commu.friend2.MailboxTest.a;
import static com.valvirio.commu.friend2.MailboxTest.find;
import static com.valvirio.commu.friend2.MailboxTest.open;
import static com.valvirio.commu.friend2.MailboxTest.sent;
import static com.valvirio.commu.friend2.MailboxTest.start;
import static com.valvirio.commu.friend2.MailboxTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.Material;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.battle.view.BattleView;
import com.valvirio.card.ui.Card;
import com.valvirio.commu.friend2.Home;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.TouchButton;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Behind;

/** The community screen from the home menu: point exchange, friends, search, a player's page, trade and the friend battle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {

    @After
    public void stop() {
        // friends(true) restarts the servers from a temporary copy, so this stops whichever set is
        // running when the test ends.
        Behind.stopServers();
    }

    @Test
    public void pointExchangeSearchApplyAndMessage() throws Exception {
        // Passing true also runs the point exchange, which restarts the servers with a changed
        // sav211 reply.
        FriendListView friends = friends(true);
        // by invite code (the search type the list starts in), then by team name
        search(friends, "INV777", "sch110");
        // Selecting the switch and tapping the team-name decision changes the search type before
        // the second search.
        friends.searchSwitch.select();
        tap(friends.searchCorpsDecision);
        search(friends, "Wren", "sch120");
        // a recommended player's page: an application
        FriendDetailView page = page(friends);
        tap((TouchButton) Home.get(page, "applyButton"));
        TradeSendView apply = compose("Be my friend");
        assertTrue(apply.decisionButton.isEnabled());
        tap(apply.decisionButton);
        assertEquals(1, sent("fdr211"));
        // After the application is sent, the page becomes current again with a notice on top,
        // which dismiss closes.
        assertTrue(Behind.runUntil(() -> a.getCurrentView() == page, 10000));
        dismiss(page);
        // a message with a filtered word is refused with a notice; a plain one is sent
        message(page, "You badword");
        dismiss(page);
        // The code list is counted directly because nothing is expected to be sent for the refused
        // message.
        assertEquals(0, Collections.frequency(Behind.game.getCodes(), "mil210"));
        message(page, "Hello");
        assertEquals(1, sent("mil210"));
    }

    @Test
    public void friendBattle() throws Exception {
        FriendListView friends = friends(false);
        // no friend-battle ticket: a notice, nothing is asked for
        SaveDataManager.getInstance().setIntVariable("FBattleTicket", 0);
        tap((TouchButton) friends.buttons.get(0));
        dismiss(friends);
        assertEquals(0, Collections.frequency(Behind.game.getCodes(), "fdr140"));
        // a friend battle with no team of one's own is refused before the battle is reported
        SaveDataManager.getInstance().setIntVariable("FBattleTicket", 1);
        tap((TouchButton) friends.buttons.get(0));
        assertEquals(1, sent("fdr140"));
        // The condition never holds, so this is a plain 300 ms wait that gives a late fdr251 time
        // to show up before asserting there is none.
        Behind.runUntil(() -> false, 300);
        assertEquals(0, Collections.frequency(Behind.game.getCodes(), "fdr251"));
        // the player's team: a name and one card in the field deck
        SaveDataManager.getInstance().setStringVariable("CorpsName", "VGVhbQ==");
        // Card.fromMap takes a map, so a raw map holding only an id builds the single field-deck
        // card.
        HashMap card = new HashMap();
        card.put("id", "1");
        Card.getDeck(0).add(new Card().fromMap(card));
        tap((TouchButton) friends.buttons.get(0));
        assertEquals(1, sent("fdr251"));
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof BattleView, 10000));
        // The battle key and the two enemy cards are not set anywhere in this test; they arrive
        // with the battle that fdr251 starts.
        assertEquals("Rowan", Home.get(a.getCurrentView(), "battleKey"));
        assertEquals(2, ((java.util.List) Home.get(a.getCurrentView(), "enemyCards")).size());
    }

    @Test
    public void materialTradeAndPresent() throws Exception {
        FriendDetailView page = page(friends(false));
        SaveDataManager data = SaveDataManager.getInstance();
        TouchButton trade = (TouchButton) Home.get(page, "tradeButton");
        // no trade ticket: a notice, no compose screen
        data.setIntVariable("TradeTicket", 0);
        tap(trade);
        dismiss(page);
        data.setIntVariable("TradeTicket", 1);
        // Loads one card (id 2, level 3) into the save data; it is the card picked from the grid
        // further down.
        data.restoreFromMap(com.valvirio.battle.TaggedDataCodec.parse("<cardArray><A><id>2</id><lv>3</lv></A></cardArray>"));
        Material.addMaterial(Material.createWithCount(1, 2));
        tap(trade);
        TradeSendView compose = compose(null);
        assertEquals("Trade offer", compose.subjectText);
        addMaterial(compose);
        assertEquals(1, compose.selectedItems.size());
        // Adding the material to the compose screen leaves a stored count of 1, and the present in
        // the second part brings it to 0.
        assertEquals(1, ((Material) data.materials.get(0)).count);
        // and the one card, tapped in the card grid the add button's other choice opens
        tap(compose.addButton);
        // The add button opens a choice dialog as the compose screen's last child, and its
        // okButton is the card choice.
        tap((TouchButton) Home.get(compose.getChildAt(compose.getChildCount() - 1), "okButton")); // "card"
        Behind.runUntil(() -> false, 1500);
        // The card grid is not reached through views; its touch point is the centre of the
        // "card_select" bounds read from i_input.csv.
        android.graphics.Rect r = new com.valvirio.config.dialog.TutorialLayout("i_input.csv").getBounds("card_select");
        long t = android.os.SystemClock.uptimeMillis();
        // act 0 and 1 are MotionEvent's ACTION_DOWN and ACTION_UP, stamped 100 ms apart. Each pass
        // first waits 100 ms on a condition that never holds, so runUntil returns false and both
        // events are dispatched.
        for (int act = 0; act < 2 && !Behind.runUntil(() -> false, 100); act++) a.getWindow().getDecorView().dispatchTouchEvent(
                android.view.MotionEvent.obtain(t, t + act * 100, act, r.centerX(), r.centerY(), 0));
        // Two selected items means both the material and the card, and the card no longer counts
        // as unlinked.
        assertTrue(Behind.runUntil(() -> compose.selectedItems.size() == 2 && data.getUnlinkedCards().isEmpty(), 5000));
        decide(compose, "Ore for ore");
        assertEquals(1, sent("trd211"));
        // Sending the trade returns to the page with a notice, which must be closed before the
        // present button can be tapped.
        dismiss(page);
        // a present of the other one
        data.setIntVariable("GiftTicket", 1);
        tap((TouchButton) Home.get(page, "presentButton"));
        TradeSendView present = compose(null);
        addMaterial(present);
        assertTrue(present.tradeDecisionButton.isEnabled());
        tap(present.tradeDecisionButton);
        assertEquals(1, sent("gft212"));
        assertEquals(0, ((Material) data.materials.get(0)).count);
    }

    /** Logs in, opens the community screen from the home menu (and its point exchange) and its friend list. */
    FriendListView friends(boolean exchange) throws Exception {
        // Every test starts the game fresh here, before the login.
        start();
        GameConnection login = new GameConnection();
        login.login();
        login.retryOrSave();
        // The login is asynchronous, and a non-null guid is the sign that it finished.
        assertTrue(Behind.runUntil(() -> login.getGuid() != null, 10000));
        // Entry 5 of the home menu is the community screen.
        CommuScreen commu = (CommuScreen) open(5);
        tap(commu.cancelButton);
        if (exchange) {
            // 10 friend points for a hunt ticket; the server answers the exchange (sav211) with its own count, 14
            File dir = Files.createTempDirectory("commu").toFile();
            new ProcessBuilder("cp", "-r", "stubs/standin", dir.getPath()).start().waitFor();
            Files.writeString(new File(dir, "standin/replies/sav211.xml").toPath(), "<node_root><node_head><result>OK</result><m_status>20</m_status><friend_point>14</friend_point></node_head><node_data><result>1</result></node_data></node_root>");
            Behind.stopServers();
            Behind.startServers(new File(dir, "standin"));
            SaveDataManager data = SaveDataManager.getInstance();
            // Worked example: 25 points minus the 10 the exchange costs shows 15 on the exchange
            // view's label. The saved value, however, takes the server's 14, and the community
            // screen then shows that 14.
            data.setIntVariable("FriendPoint", 25);
            int tickets = data.getIntVariable("NormalTicket");
            tap(commu.exchangeButton);
            assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof FriendPointExchangeView, 10000));
            FriendPointExchangeView view = (FriendPointExchangeView) a.getCurrentView();
            // This taps the first exchange item; the confirmation then opens as the view's last
            // child, and its first button is tapped.
            tap(view, 0);
            tap(find(view.getChildAt(view.getChildCount() - 1), null));
            assertTrue(Behind.runUntil(() -> data.getIntVariable("FriendPoint") == 14, 10000));
            assertEquals("15", ((TextView) Home.get(view, "friendPointLabel")).getText().toString());
            assertEquals(tickets + 1, data.getIntVariable("NormalTicket"));
            // The view's first button leads back to the community screen, and the screen is
            // fetched again because a new instance is shown.
            tap(find(view, null));
            assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof CommuScreen, 10000));
            commu = (CommuScreen) a.getCurrentView();
            assertEquals("14", ((TextView) Home.get(commu, "fpNumberText")).getText().toString());
        }
        tap(commu.friendButton);
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof FriendListView, 10000));
        FriendListView friends = (FriendListView) a.getCurrentView();
        // The list is ready once its single button appears; friendBattle uses that button to start
        // the battle.
        assertTrue(Behind.runUntil(() -> friends.buttons.size() == 1, 10000));
        return friends;
    }

    static void search(FriendListView friends, String text, String code) throws Exception {
        // Setting the text alone does not search; the DONE editor action triggers the request.
        friends.searchCodeForm.setText(text);
        friends.searchCodeForm.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, sent(code));
        // The request is counted first, then the test waits until the results have filled the
        // list.
        assertTrue(Behind.runUntil(() -> friends.friendList.getChildCount() > 0, 10000));
    }

    /** Recommended players, and the first one's page. */
    static FriendDetailView page(FriendListView friends) throws Exception {
        // The search type is switched again, this time to recommended players, which sends sch130.
        friends.searchSwitch.select();
        tap(friends.searchRandomDecision);
        assertEquals(1, sent("sch130"));
        assertTrue(Behind.runUntil(() -> find(friends.friendList, 0) != null, 10000));
        tap(friends.friendList, 0);
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof FriendDetailView, 10000));
        FriendDetailView page = (FriendDetailView) a.getCurrentView();
        // The page fills in its content after it becomes current, and more than five children
        // marks it as built.
        assertTrue(Behind.runUntil(() -> page.getChildCount() > 5, 10000));
        return page;
    }

    /** The compose screen just opened, with the message written (when given). */
    static TradeSendView compose(String text) throws Exception {
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof TradeSendView, 10000));
        TradeSendView compose = (TradeSendView) a.getCurrentView();
        // Passing null leaves the message empty, as the trade and present screens are used in this
        // test.
        if (text != null) write(compose, text);
        return compose;
    }

    static void write(TradeSendView compose, String text) {
        compose.messageInput.setText(text);
        compose.messageInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Sends the message written in the compose screen, as its send button does. */
    public static void send(View compose) {
        TradeSendView view = (TradeSendView) compose;
        // Requiring a non-empty messageText as well as an enabled button makes the test fail here
        // rather than tap a button that does nothing.
        assertTrue(view.messageText.length() > 0 && view.sendButton.isEnabled());
        tap(view.sendButton);
    }

    static void message(FriendDetailView page, String text) throws Exception {
        tap((TouchButton) Home.get(page, "messageButton"));
        send(compose(text));
        // The page only comes back after the send, so callers can dismiss its notice or tap its
        // buttons again.
        assertTrue(Behind.runUntil(() -> a.getCurrentView() == page, 10000));
    }

    /** Closes the notice on top of the page with its button. */
    static void dismiss(ViewGroup page) throws Exception {
        // The notice is always the page's last child once it is a ModalView. Its first button
        // closes it, and the wait ends when it has been detached.
        assertTrue(Behind.runUntil(() -> page.getChildAt(page.getChildCount() - 1) instanceof ModalView, 10000));
        View notice = page.getChildAt(page.getChildCount() - 1);
        tap(find(notice, null));
        assertTrue(Behind.runUntil(() -> notice.getParent() == null, 10000));
    }

    /** Adds a material to the compose screen through its add button and the material picker. */
    public static void addMaterial(TradeSendView compose) throws Exception {
        assertTrue(compose.addButton.isEnabled());
        tap(compose.addButton);
        // The cancelButton of the choice dialog is the material choice.
        tap((TouchButton) Home.get(compose.getChildAt(compose.getChildCount() - 1), "cancelButton")); // "material"
        // The material picker is added to the root container, not to the compose screen, so that
        // container is searched instead.
        ViewGroup top = RootViewController.getInstance().getContainer();
        assertTrue(Behind.runUntil(() -> top.getChildAt(top.getChildCount() - 1) instanceof MaterialTradeView && row(top) != null, 10000));
        tap(row(top));
    }

    /** The button of the first material row listed in the picker. */
    static TouchButton row(View v) {
        // Searches depth first and returns the first button inside the first MaterialItemView. It
        // does not look further inside that row, and it returns null when no row exists yet, which
        // is why addMaterial polls it.
        if (v instanceof MaterialItemView) return find(v, null);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TouchButton b = row(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }

    /** Writes the message of a trade and presses its decision button. */
    public static void decide(TradeSendView compose, String text) {
        write(compose, text);
        // The trade is decided with presentDecisionButton, while the present in
        // materialTradeAndPresent uses tradeDecisionButton.
        assertTrue(compose.presentDecisionButton.isEnabled());
        tap(compose.presentDecisionButton);
    }
}
