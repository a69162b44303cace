package com.valvirio.commu.friend;

import static com.valvirio.commu.friend2.MailboxTest.a;
import static com.valvirio.commu.friend2.MailboxTest.open;
import static com.valvirio.commu.friend2.MailboxTest.sent;
import static com.valvirio.commu.friend2.MailboxTest.start;
import static com.valvirio.commu.friend2.MailboxTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.view.BattleView;
import com.valvirio.card.ui.Card;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.commu.friend2.MailboxTest;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.TouchButton;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Behind;

/** Issue 22: the community screen from the home menu: point exchange, friends, search, a page and the friend battle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {

    @After
    public void stop() {
        Behind.stopServers();
    }

    /** Sends the message written in the compose screen, as its send button does. */
    public static void send(android.view.View compose) {
        TradeSendView view = (TradeSendView) compose;
        assertTrue(view.messageText.length() > 0);
        tap(view.sendButton);
    }

    @Test
    public void pointExchangeSearchAndMessage() throws Exception {
        start();
        GameConnection login = new GameConnection();
        login.login();
        login.retryOrSave();
        assertTrue(Behind.runUntil(() -> login.getGuid() != null, 10000));

        // friend point exchange: 10 points for a hunt ticket
        CommuScreen commu = (CommuScreen) open(5);
        tap(commu.cancelButton);
        SaveDataManager data = SaveDataManager.getInstance();
        data.setIntVariable("FriendPoint", 25);
        int tickets = data.getIntVariable("NormalTicket");
        tap(commu.exchangeButton);
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof FriendPointExchangeView, 10000));
        FriendPointExchangeView exchange = (FriendPointExchangeView) a.getCurrentView();
        tap(exchange, 0);
        ModalView confirm = (ModalView) exchange.getChildAt(exchange.getChildCount() - 1);
        tap(MailboxTest.find(confirm, null));
        assertTrue(Behind.runUntil(() -> data.getIntVariable("FriendPoint") == 15, 10000));
        assertEquals(tickets + 1, data.getIntVariable("NormalTicket"));

        tap(MailboxTest.find(exchange, null));
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof CommuScreen, 10000));
        commu = (CommuScreen) a.getCurrentView();
        tap(commu.friendButton);
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof FriendListView, 10000));
        FriendListView friends = (FriendListView) a.getCurrentView();
        assertEquals(1, sent("fdr110"));
        assertTrue(Behind.runUntil(() -> friends.buttons.size() == 1, 10000));

        // recommended players
        friends.searchSwitch.select();
        tap(friends.searchRandomDecision);
        assertEquals(1, sent("sch130"));
        assertTrue(Behind.runUntil(() -> friends.friendList.getChildCount() > 0, 10000));
        // by team name
        friends.searchSwitch.select();
        tap(friends.searchCorpsDecision);
        friends.searchCodeForm.setText("Wren");
        friends.searchCodeForm.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, sent("sch120"));
        assertTrue(Behind.runUntil(() -> friends.friendList.getChildCount() > 0, 10000));

        // the player's page, and a message to them
        tap(friends.friendList, 0);
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof FriendDetailView, 10000));
        FriendDetailView page = (FriendDetailView) a.getCurrentView();
        assertEquals(1, sent("fdr130"));
        assertTrue(Behind.runUntil(() -> page.getChildCount() > 5, 10000));
        tap((TouchButton) page.getChildAt(page.getChildCount() - 1)); // the message button
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof TradeSendView, 10000));
        TradeSendView compose = (TradeSendView) a.getCurrentView();
        compose.messageInput.setText("Hello");
        compose.messageInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        send(compose);
        assertEquals(1, sent("mil210"));
        assertTrue(Behind.runUntil(() -> a.getCurrentView() == page, 10000));
    }

    @Test
    public void friendBattle() throws Exception {
        FriendListView friends = friends();
        // a friend battle with no team of one's own is refused before the battle is reported
        tap((TouchButton) friends.buttons.get(0));
        assertEquals(1, sent("fdr140"));
        Behind.runUntil(() -> false, 300);
        assertEquals(0, java.util.Collections.frequency(Behind.game.getCodes(), "fdr251"));

        // the player's team: a name and one card in the field deck
        SaveDataManager.getInstance().setStringVariable("CorpsName", "VGVhbQ==");
        HashMap card = new HashMap();
        card.put("id", "1");
        Card.getDeck(0).add(new Card().fromMap(card));
        tap((TouchButton) friends.buttons.get(0));
        assertEquals(1, sent("fdr251"));
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof BattleView, 10000));
    }

    /** Logs in, opens the community screen from the home menu and its friend list. */
    FriendListView friends() throws Exception {
        start();
        GameConnection login = new GameConnection();
        login.login();
        login.retryOrSave();
        assertTrue(Behind.runUntil(() -> login.getGuid() != null, 10000));
        CommuScreen commu = (CommuScreen) open(5);
        tap(commu.cancelButton);
        tap(commu.friendButton);
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof FriendListView, 10000));
        FriendListView friends = (FriendListView) a.getCurrentView();
        assertTrue(Behind.runUntil(() -> friends.buttons.size() == 1, 10000));
        return friends;
    }
}
